package base;

import androidx.appcompat.app.AppCompatActivity;

/** The common base of the app's own screens. */
public class BaseActivity extends AppCompatActivity {
}
