/*
 * Shows a reward form as a full-screen dialog holding a WebView, with state shared through the
 * FenvaRo singleton cast to FenvaRoImpl. show takes one of two paths. If reward HTML is already
 * cached, it builds the dialog and loads that HTML at once. Otherwise it puts a loading box over
 * the activity's content, builds the dialog, and fetches the form URL with RemoteLoader, handing
 * the result to RewardHtmlResponseHandler. createDialog must run before setupWebViewClient,
 * because it creates the WebView the client attaches to. close undoes a show: it clears the cached
 * HTML, reports the dismissal, hides the overlay and resets the SDK state.
 */
package ru.fenvaro.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.sdk.Form;
import ru.fenvaro.sdk.Unit;
import ru.fenvaro.net.RemoteLoader;

public final class WebAdForm extends Form {
    /**
     * Created lazily and kept for the life of the form, so each new WebView gets the same client.
     */
    private WebViewClient webViewClient = null;
    /**
     * Non-null only while the loading box is up; hideOverlay clears it.
     */
    private RelativeLayout loadingOverlay = null;


    /**
     * Set by show and read by showDialog. It is cast to Activity in both places, so it must be an
     * Activity.
     */
    Context context;
    Dialog dialog;
    WebView webView;
    RelativeLayout webContainer;
    private int displayMode;
    private String url;
    private int ttl;

    private String message;
    private String title;
    private AdUnitImpl adUnit;

    /**
     * Reset to false by show; notifyDismiss reads it through auto-unboxing.
     */
    Boolean dismissed;

    /**
     * Fails with ClassCastException if the singleton is not a FenvaRoImpl, as does every cast of
     * getInstance in this class.
     */
    public static Activity getActivity() {
        return ((FenvaRoImpl) FenvaRo.getInstance()).getActivity();
    }

    /**
     * The session listener hears onFormDismiss only while dismissed is false. The unit is told on
     * every call and receives the wasDismissed flag.
     */
    final void notifyDismiss(Boolean wasDismissed) {

        if (((FenvaRoImpl) FenvaRo.getInstance()).getSessionListener() != null && !dismissed) {
            ((FenvaRoImpl) FenvaRo.getInstance()).getSessionListener().onFormDismiss(this);
        }
        if (this.getUnit() != null) {
            ((AdUnitImpl) this.getUnit()).dismiss(wasDismissed);
        }
    }

    static void notifyFormEvent(String event) {
        ((FenvaRoImpl) FenvaRo.getInstance()).notifyFormEvent(event);
    }

    /**
     * Walks up the parent chain to the top activity: if A has parent B and B has no parent, the
     * result is B. It returns null when no activity is registered.
     */
    static Activity getRootActivity() {
        if (getActivity() == null) {
            return null;
        }

        Activity activity = getActivity();
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }
        return activity;
    }

    static void notifyFenvaRoState(int state) {
        ((FenvaRoImpl) FenvaRo.getInstance()).onStateChanged(state);
    }

    // shows the dialog while both the form's activity and the root activity are alive
    static void showDialog(WebAdForm form) {
        // Shows the dialog only if it was built and neither the form's activity nor the root
        // activity is finishing; otherwise the call does nothing.
        if (form.dialog != null && form.context != null
                && !((Activity) form.context).isFinishing()
                && !getRootActivity().isFinishing()) {
            form.dialog.show();
            // PostShowTask runs 250 ms after show on the calling thread's looper, so the Handler
            // must be created on a thread that has a looper.
            new Handler().postDelayed(new PostShowTask(form, form), 250L);
            // Focus is requested after show so that input goes to the WebView.
            form.webView.requestFocus(View.FOCUS_DOWN);
        }
    }

    private void notifyShow() {
        if (((FenvaRoImpl) FenvaRo.getInstance()).getSessionListener() != null) {
            ((FenvaRoImpl) FenvaRo.getInstance()).getSessionListener().onFormShow(this);
        }
    }

    /**
     * The overlay stays attached to the activity content but is hidden. Nulling the field makes a
     * second call do nothing.
     */
    final void hideOverlay() {
        if (this.loadingOverlay != null) {
            this.loadingOverlay.setVisibility(View.GONE);
            this.loadingOverlay = null;
        }
    }

    /**
     * Builds the dialog and its view tree but does not show it; showDialog does that.
     */
    private void createDialog() {
        // The dialog is owned by the top activity, while its views use getActivity's context.
        Activity rootActivity = getRootActivity();
        if (rootActivity.isFinishing()) {
            return;
        }
        // check dialog existence
        if (dialog != null && dialog.isShowing()) {
            // When a dialog is already on screen, dialog and webView keep their current objects.
            return;
        }
        dialog = new Dialog(rootActivity);
        // RewardDismissListener handles every dismissal that happens while it is attached;
        // dismissDialog removes it first.
        dialog.setOnDismissListener(new RewardDismissListener(this));
        // requesting feature must happen before setting the view
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // take over the screen with a transparent background
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // allow focus and the soft keyboard, no dimming
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // position the layout off of the top left corner
        WindowManager.LayoutParams wmlp =
                dialog.getWindow().getAttributes();
        // Anchoring at the top-left with zero offset, combined with the MATCH_PARENT size set
        // below, makes the window cover the whole screen.
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
        wmlp.x = 0;
        wmlp.y = 0;

        // Back press cancels the dialog, which dismisses it and so fires the dismiss listener.
        dialog.setCancelable(true);

        // main frame layout
        FrameLayout layout = new FrameLayout(getActivity());
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT,
                Gravity.CENTER));

        // web container for the layout background
        webContainer = new MeasureAwareLayout(getActivity());
        LinearLayout.LayoutParams webparams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        webContainer.setLayoutParams(webparams);
        // The container's background is the only fill; the WebView above it stays transparent.
        webContainer.setBackgroundColor(0x80000000);

        // prepare the web view
        webView = new WebView(getActivity());
        RelativeLayout.LayoutParams webViewLayoutParams =
                new RelativeLayout.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT,
                        FrameLayout.LayoutParams.FILL_PARENT);
        // Centred in webContainer, filling it in both directions.
        webViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        webView.setLayoutParams(webViewLayoutParams);


        // The view tree is layout, then webContainer, then webView.
        layout.addView(webContainer);
        webContainer.addView(webView);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(false);
        // JavaScript is on, so page scripts in the reward HTML run.
        webView.getSettings().setJavaScriptEnabled(true);
        // transparent support
        webView.setBackgroundColor(Color.TRANSPARENT);

        // INVISIBLE, unlike GONE, keeps the view laid out at full size while nothing is drawn.
        webView.setVisibility(View.INVISIBLE);
        // add the layout to the dialog
        dialog.setContentView(layout);

        // obtain dialog window information
        Window window = dialog.getWindow();
        // remove the dimming behind the dialog
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // copy the layout parameters so that we can adjust them
        WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
        // The attributes are copied so that only width and height change and the gravity set above
        // is kept.
        attributes.copyFrom(window.getAttributes());
        // stretch the dialog over the whole screen
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        // apply the modifications to the layout parameters
        window.setAttributes(attributes);
    }

    /**
     * Needs a WebView from createDialog; it is called right after createDialog on both paths of
     * show.
     */
    private void setupWebViewClient() {
        if (this.webViewClient == null) {
            this.webViewClient = new RewardWebViewClient(this);
        }
        webView.setWebViewClient(this.webViewClient);
    }

    public final void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Order matters here. The cached HTML is cleared first, so a later show fetches from the URL
     * again. Listeners are told about the dismissal before the overlay and dialog are removed. The
     * state reset runs last in every case.
     */
    public final void close(Boolean interaction) {
        ((FenvaRoImpl) FenvaRo.getInstance()).setRewardHtml(null);
        notifyDismiss(interaction);

        hideOverlay();
        // The dialog is torn down only when the state reads 9; in any other state it stays up.
        if (((FenvaRoImpl) FenvaRo.getInstance()).getFenvaroState() == 9) {
            dismissDialog();
        }
        // The state is set to session opened whether or not the dialog was dismissed.
        notifyFenvaRoState(FenvaRo.AW_STATE_SESSION_OPENED);
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public final void dismissDialog() {
        // Safe to call repeatedly; once the dialog is null, this returns at once.
        if (this.dialog == null) {
            return;
        }
        // clear the dismiss listener first
        this.dialog.setOnDismissListener(null);
        // With the listener already cleared, this dismissal does not go through
        // RewardDismissListener.
        this.dialog.dismiss();
        this.dialog = null;
        // Dropping both references lets the next createDialog build a fresh dialog and WebView.
        this.webView = null;
    }


    @Override
    public final String getMessage() {
        return message;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final Unit getUnit() {
        return adUnit;
    }

    @Override
    public final void setMessage(String message) {
        this.message = message;
    }

    @Override
    public final void setTitle(String title) {
        this.title = title;
    }

    @Override
    public final void setUnit(Unit unit) {
        // A unit that is not an AdUnitImpl throws ClassCastException; null is stored as is.
        this.adUnit = (AdUnitImpl) unit;
    }

    @Override
    public final void show(Context context) {
        Context theContext = this.context = context;
        // Resetting this lets notifyDismiss report the next dismissal of this form.
        dismissed = false;
        String waitTitle = this.getTitle();
        String formUrl = this.url;
        // Cached reward HTML takes priority over the form URL.
        String rHtml = ((FenvaRoImpl) FenvaRo.getInstance()).getRewardHtml();
        if (rHtml != null) {
            this.createDialog();
            this.setupWebViewClient();
            this.notifyShow();
            // The HTML is decoded as UTF-8 text/html against a fixed base URL, with an empty
            // history URL.
            webView.loadDataWithBaseURL("blarg://ignored", rHtml, "text/html", "utf-8", "");
        } else {
            String formtitle = ((FenvaRoImpl) FenvaRo.getInstance()).getRewardTitle();

            // The loading box is built on the caller's context and covers the activity's content,
            // not the dialog.
            this.loadingOverlay = new RelativeLayout(theContext);
            this.loadingOverlay.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT));
            this.loadingOverlay.setBackgroundColor(Color.TRANSPARENT);

            LinearLayout box = new LinearLayout(theContext);
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            box.setLayoutParams(llParams);
            // Translucent box: a large spinner on the left and a text column on the right.
            box.setBackgroundColor(0xa0000000);
            box.setPadding(10, 10, 10, 10);
            box.setOrientation(LinearLayout.HORIZONTAL);

            ProgressBar progressBar = new ProgressBar(theContext, null, android.R.attr.progressBarStyleLarge);
            progressBar.setBackgroundColor(Color.TRANSPARENT);
            box.addView(progressBar);

            RelativeLayout textHolder = new RelativeLayout(theContext);
            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);
            textHolder.setLayoutParams(rParams);
            textHolder.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout textColumn = new LinearLayout(theContext);
            textColumn.setPadding(5, 0, 0, 0);
            textColumn.setOrientation(LinearLayout.VERTICAL);
            textColumn.setLayoutParams(llParams);

            TextView textViewTop = new TextView(theContext);
            textViewTop.setTypeface(null, Typeface.BOLD);
            textViewTop.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textViewTop.setBackgroundColor(Color.TRANSPARENT);
            textViewTop.setTextColor(Color.WHITE);
            // The bold heading uses the reward title when one is set, otherwise the literal
            // "Reward".
            textViewTop.setText(formtitle == null ? "Reward" : formtitle);
            textColumn.addView(textViewTop);

            // The smaller second line is added only when the form has a title.
            if (waitTitle != null) {
                TextView textViewBottom = new TextView(theContext);
                textViewBottom.setText(waitTitle);
                textViewBottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                textViewBottom.setBackgroundColor(Color.TRANSPARENT);
                textViewBottom.setTextColor(Color.WHITE);
                textColumn.addView(textViewBottom);
            }

            textHolder.addView(textColumn);
            box.addView(textHolder);

            this.loadingOverlay.setGravity(Gravity.CENTER);
            this.loadingOverlay.addView(box);

            // The context must be an Activity; android.R.id.content is the FrameLayout that holds
            // its content view.
            FrameLayout content = (FrameLayout) ((Activity) theContext).findViewById(android.R.id.content);
            // On this path listeners hear onFormShow before the loading box is attached and before
            // the dialog exists.
            this.notifyShow();
            content.addView(this.loadingOverlay);

            // load the reward html and show it
            this.createDialog();
            this.setupWebViewClient();
            RemoteLoader remote = new RemoteLoader();
            // The dialog is built but not shown yet. The fetched page goes to
            // RewardHtmlResponseHandler, which gets this form.
            remote.load(formUrl, new RewardHtmlResponseHandler(this));
        }
    }


}
