/*
 * Fills the about screen: it shows the app version, gives five views an AboutClickListener told
 * apart by an index from 0 to 4, and appends two credit links to the statement text. openWebPage
 * is the way into WebActivity and passes the address as the url extra.
 */
package cn.sollelor.bigdays.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.callback.AboutClickListener;
import cn.sollelor.bigdays.R;
import util.AppInfo;

public class AboutActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        ((TextView) findViewById(R.id.version)).setText("Version " + AppInfo.getVersionName(this));

        // The index given to each AboutClickListener picks which action a tap runs: 0 website, 1
        // email, 2 release note, 3 settings, and 4 for the about_icp view below.
        findViewById(R.id.website).setOnClickListener(new AboutClickListener(this, 0));
        findViewById(R.id.email).setOnClickListener(new AboutClickListener(this, 1));
        findViewById(R.id.releaseNote).setOnClickListener(new AboutClickListener(this, 2));
        findViewById(R.id.settings).setOnClickListener(new AboutClickListener(this, 3));

        TextView statementText = findViewById(R.id.statement);
        CharSequence pexelsLink = AppInfo.buildLinkText(this, "Pexels", "https://www.pexels.com/", false);
        CharSequence pixabayLink = AppInfo.buildLinkText(this, "Pixabay", "https://pixabay.com/", false);

        statementText.append(pexelsLink);
        statementText.append(" and ");
        statementText.append(pixabayLink);
        // LinkMovementMethod makes the appended link spans respond to taps; without it they would
        // show as links but do nothing when tapped.
        statementText.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.about_icp).setOnClickListener(new AboutClickListener(this, 4));
    }

    /**
     * Opens the given address inside the app in WebActivity, passed under the url extra.
     */
    public final void openWebPage(String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
