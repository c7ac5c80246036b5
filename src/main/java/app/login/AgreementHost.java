/*
 * Lets shared login code read the tick box and open the privacy dialog.
 */
package app.login;

/** A login page with the user-agreement tick box. */
public interface AgreementHost {
    boolean isAgreed();

    void showPrivacyDialog();
}
