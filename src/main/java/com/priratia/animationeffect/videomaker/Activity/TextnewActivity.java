/*
 * A text editor screen: the user types into an EditText and styles it through five tabs for font,
 * color, background, opacity and shadow, each with its own panel. Only one panel is visible at a
 * time: a tab click grays every tab icon, tints the chosen one black and calls showPanel. The
 * color grids read two static int arrays filled from resources in onCreate, and the font grid
 * lists files from the "fonts" asset folder. On OK with non-empty text, the layout holding the
 * text is drawn into the static screenshot bitmap. The activity then finishes with RESULT_OK,
 * either after the shared interstitial closes or fails, or at once while a new interstitial starts
 * loading.
 */
package com.priratia.animationeffect.videomaker.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;

import adapter.ColorAdapter;
import adapter.ColorBgAdapter;
import adapter.FontAdapter;

import ads.nativead.NativeAdHelper;

import java.io.IOException;

import helper.StringUtils;

public class TextnewActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Static, so the last capture outlives this activity after finish; it is set only on OK with
     * non-empty text.
     */
    public static Bitmap screenshot;
    public GridView fontGrid;
    public LinearLayout screenshotLayout;
    public GridView textColorGrid, textBgGrid;
    public String[] fontPaths;
    public EditText textInput;
    public ImageView shadowIcon, bgIcon, opacityIcon, colorIcon, fontIcon;
    public TextView fontLabel, colorLabel, shadowLabel, bgLabel, opacityLabel;
    public ImageView okButton;
    public LinearLayout fontPanel, colorPanel, opacityPanel, shadowPanel, textBgPanel;

    public SeekBar opacitySeekBar;
    public int opacity;
    public Button yesShadowButton, noShadowButton;
    public ProgressBar saveProgressBar;
    public ProgressDialog progressDialog;

    public LinearLayout bannerLayout, bannerShadowLayout;

    /**
     * Static and refilled from R.array.textcolorarray on every onCreate; a color grid position is
     * an index into it.
     */
    public static int[] textColors;

    /**
     * Filled from R.array.textcolorbgarray on every onCreate; a background grid position is an
     * index into it.
     */
    public static int[] textBgColors;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Every click first hides the keyboard, then switches on the view id. The OK id saves and
     * leaves; the five tab ids only change highlighting and the visible panel.
     */
    public void onClick(View view) {
        View focused = getCurrentFocus();

        if (focused != null) {
            ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
        switch (view.getId()) {
            case R.id.imgTextOk:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // When nothing has focus, a throwaway View stands in so getWindowToken can still
                // be called.
                View v = getCurrentFocus();
                if (v == null)
                    v = new View(this);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Only an empty field is refused; text made of spaces has a length above zero and
                // is accepted.
                if (textInput.length() == 0) {
                    Toast.makeText(TextnewActivity.this, "Please Enter Some Text", Toast.LENGTH_SHORT).show();


                } else {
                    // Swaps the OK button for the progress bar; onResume swaps them back if the
                    // activity returns to the foreground.
                    okButton.setVisibility(View.GONE);
                    saveProgressBar.setVisibility(View.VISIBLE);
                    // Hiding the cursor and dropping focus before the capture keeps the blinking
                    // cursor out of the bitmap.
                    textInput.setCursorVisible(false);
                    textInput.clearFocus();

                    // Captures the whole screenshot layout, including the background color and
                    // alpha applied to the EditText.
                    screenshot = captureView(screenshotLayout);


                    // show the interstitial if it is ready, otherwise start loading one and go on
                    if (MyApplication.interstitialAd != null && MyApplication.interstitialAd.isLoaded()) {

                        // Both result callbacks end with RESULT_OK and finish(). onAdClosed also
                        // loads a fresh ad request first, while onAdFailedToLoad does not.
                        MyApplication.interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                MyApplication.interstitialAd.loadAd(StringUtils.buildAdRequest());
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onAdOpened() {
                            }

                            @Override
                            public void onAdLoaded() {
                                Log.e("onAdLoaded: ", "Admopb ad ;load");
                            }

                            @Override
                            public void onAdClicked() {
                            }

                            @Override
                            public void onAdImpression() {
                            }
                        });
                        // The listener set just above is what finishes the activity in this
                        // branch, so finish runs only after the ad closes or fails.
                        MyApplication.interstitialAd.show();

                    } else {

                        // Replaces the shared ad with a new instance and starts loading it, but
                        // does not wait: the result is set and the activity finishes right away.
                        MyApplication.interstitialAd = new InterstitialAd(getApplicationContext());
                        MyApplication.interstitialAd.setAdUnitId(MyApplication.interstitialAdUnitId);
                        MyApplication.interstitialAd.loadAd(StringUtils.buildAdRequest());

                        setResult(RESULT_OK);
                        finish();
                    }
                }
                return;

            case R.id.txtColor:
                // Each tab case follows the same order: gray all tabs, tint this tab's icon, then
                // show its panel.
                this.resetTabColors();
                this.colorIcon.setColorFilter(getResources().getColor(R.color.black));
                this.colorLabel.setTextColor(getResources().getColor(R.color.black));
                this.showPanel(colorPanel);

                return;
            case R.id.txtFont:
                this.resetTabColors();
                this.fontIcon.setColorFilter(getResources().getColor(R.color.black));
                this.fontLabel.setTextColor(getResources().getColor(R.color.black));
                this.showPanel(fontPanel);

                return;
            case R.id.txtBg:
                this.resetTabColors();
                this.bgIcon.setColorFilter(getResources().getColor(R.color.black));
                this.bgLabel.setTextColor(getResources().getColor(R.color.black));
                this.showPanel(textBgPanel);

                return;
            case R.id.txtOpacity:
                this.resetTabColors();
                this.opacityIcon.setColorFilter(getResources().getColor(R.color.black));
                this.opacityLabel.setTextColor(getResources().getColor(R.color.black));
                this.showPanel(opacityPanel);

                return;
            case R.id.txtShadow:
                this.resetTabColors();
                this.shadowIcon.setColorFilter(getResources().getColor(R.color.black));
                this.shadowLabel.setTextColor(getResources().getColor(R.color.black));
                this.showPanel(shadowPanel);

                // These listeners are attached only when the shadow tab is opened, and again on
                // each later open. Yes draws a black shadow with radius 3 offset by (-1, 1); No
                // uses radius 0, which removes the shadow layer.
                yesShadowButton.setOnClickListener(button -> textInput.setShadowLayer(3.0F, -1.0F, 1.0F, getResources().getColor(R.color.black)));
                noShadowButton.setOnClickListener(button -> textInput.setShadowLayer(0.0F, 0.0F, 0.0F, Color.WHITE));
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_textnew);

        ((ImageView) findViewById(R.id.ivBack)).setOnClickListener(v -> finish());

        saveProgressBar = (ProgressBar) findViewById(R.id.ProgressBarsaveData);
        // Hidden at start; it appears only while an OK save is in progress.
        saveProgressBar.setVisibility(View.GONE);

        ((LinearLayout) findViewById(R.id.txtFont)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.txtColor)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.txtShadow)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.txtBg)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.txtOpacity)).setOnClickListener(this);

        bannerLayout = findViewById(R.id.llAdBanner);
        bannerShadowLayout = findViewById(R.id.llAdBannerShadow);
        // The same banner loader fills two separate containers.
        NativeAdHelper.loadBannerAd(this, bannerLayout);
        NativeAdHelper.loadBannerAd(this, bannerShadowLayout);

        okButton = (ImageView) findViewById(R.id.imgTextOk);
        okButton.setOnClickListener(this);

        progressDialog = new ProgressDialog(TextnewActivity.this);
        progressDialog.setMessage("Please wait...");


        // getColor returns the default 0 for an entry that is not a color; recycle releases the
        // TypedArray once the values are copied.
        TypedArray textColorArray = getApplication().getResources().obtainTypedArray(R.array.textcolorarray);
        textColors = new int[textColorArray.length()];

        for (int index = 0; index < textColorArray.length(); index++) {
            textColors[index] = textColorArray.getColor(index, 0);
        }
        textColorArray.recycle();

        TypedArray textBgColorArray = getApplication().getResources().obtainTypedArray(R.array.textcolorbgarray);
        textBgColors = new int[textBgColorArray.length()];

        for (int index = 0; index < textBgColorArray.length(); index++) {
            textBgColors[index] = textBgColorArray.getColor(index, 0);
        }
        textBgColorArray.recycle();

        screenshotLayout = (LinearLayout) findViewById(R.id.ll_screenshort);
        shadowIcon = (ImageView) findViewById(R.id.icShadow);
        bgIcon = (ImageView) findViewById(R.id.iv_bg);
        opacityIcon = (ImageView) findViewById(R.id.iv_opacity);
        colorIcon = (ImageView) findViewById(R.id.iv_color);
        fontIcon = (ImageView) findViewById(R.id.iv_font);
        fontLabel = (TextView) findViewById(R.id.fontTxt);
        colorLabel = (TextView) findViewById(R.id.colorTxt);
        shadowLabel = (TextView) findViewById(R.id.shadowTxt);
        bgLabel = (TextView) findViewById(R.id.bgTxt);
        opacityLabel = (TextView) findViewById(R.id.opacityTxt);

        // Highlights the font tab at start to match the showPanel(fontPanel) call made later in
        // onCreate.
        this.fontIcon.setColorFilter(getResources().getColor(R.color.black));
        this.fontLabel.setTextColor(getResources().getColor(R.color.black));

        fontPanel = (LinearLayout) findViewById(R.id.llFonts);
        colorPanel = (LinearLayout) findViewById(R.id.llTextColor);
        opacityPanel = (LinearLayout) findViewById(R.id.llTextOpacity);
        shadowPanel = (LinearLayout) findViewById(R.id.llShadow);
        textBgPanel = (LinearLayout) findViewById(R.id.llTextBg);

        fontGrid = (GridView) findViewById(R.id.gridFont);
        textColorGrid = (GridView) findViewById(R.id.gridTextColor);
        textBgGrid = (GridView) findViewById(R.id.gridTextBg);
        textInput = (EditText) findViewById(R.id.edText);
        // The field takes focus and the keyboard is asked to show, so typing can begin at once.
        textInput.requestFocus();
        (
                (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).showSoftInput(textInput,
                InputMethodManager.SHOW_IMPLICIT
        );


        opacitySeekBar = (SeekBar) findViewById(R.id.seekBarOpacity);
        // Set before the change listener is attached below, so this initial value does not change
        // the text alpha.
        opacitySeekBar.setProgress(255);

        try {
            // list returns bare file names; each one gets the "fonts/" prefix so createFromAsset
            // can open it. An IOException leaves the font grid without an adapter.
            fontPaths = getAssets().list("fonts");
            if (fontPaths != null) {
                for (int index = 0; index < fontPaths.length; index++)
                    fontPaths[index] = "fonts/" + fontPaths[index];

                FontAdapter adapter = new FontAdapter(fontPaths, this);
                fontGrid.setAdapter(adapter);
                fontGrid.setOnItemClickListener((parent, item, position, id) ->
                        textInput.setTypeface(Typeface.createFromAsset(getAssets(), fontPaths[position]))
                );
            }
        } catch (IOException e) {

            e.printStackTrace();
        }


        if (textColors != null) {
            ColorAdapter adapter = new ColorAdapter(textColors, this);
            textColorGrid.setAdapter(adapter);
            textColorGrid.setOnItemClickListener((parent, item, position, id) -> {

                // The hint takes the same color, so an empty field already shows the chosen color.
                textInput.setTextColor(textColors[position]);
                textInput.setHintTextColor(textColors[position]);
            });
        }

        if (textBgColors != null) {
            ColorBgAdapter adapter = new ColorBgAdapter(textBgColors, this);
            textBgGrid.setAdapter(adapter);
            // Paints the EditText's own background, which is part of the captured layout.
            textBgGrid.setOnItemClickListener((parent, item, position, id) ->
                    textInput.setBackgroundColor(textBgColors[position])
            );
        }

        showPanel(fontPanel);

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            public void onStopTrackingTouch(SeekBar seekbar) {
            }

            // Alpha is progress divided by 255 in float math, e.g. progress 128 gives about 0.50
            // and 255 gives 1.0.
            public void onProgressChanged(SeekBar seekbar, int opacity, boolean fromUser) {
                textInput.setAlpha(opacity / 255.0F);

                TextnewActivity.this.opacity = opacity;
            }
        });

        // Looked up here, but their click listeners are attached in the shadow tab case of
        // onClick.
        yesShadowButton = (Button) findViewById(R.id.yesShadowBtn);
        noShadowButton = (Button) findViewById(R.id.noShadowBtn);

    }

    /**
     * All five icons turn gray and all five labels turn black. Because the labels are already
     * black, the icon tint applied afterwards is the only mark of the chosen tab.
     */
    public final void resetTabColors() {
        this.fontIcon.setColorFilter(getResources().getColor(R.color.txt_gray));
        this.shadowIcon.setColorFilter(getResources().getColor(R.color.txt_gray));
        this.bgIcon.setColorFilter(getResources().getColor(R.color.txt_gray));
        this.colorIcon.setColorFilter(getResources().getColor(R.color.txt_gray));
        this.opacityIcon.setColorFilter(getResources().getColor(R.color.txt_gray));
        this.fontLabel.setTextColor(getResources().getColor(R.color.black));
        this.colorLabel.setTextColor(getResources().getColor(R.color.black));
        this.shadowLabel.setTextColor(getResources().getColor(R.color.black));
        this.bgLabel.setTextColor(getResources().getColor(R.color.black));
        this.opacityLabel.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Hides the keyboard, then draws the view into an ARGB_8888 bitmap of its current size, at 4
     * bytes per pixel (a 1080x600 view takes about 2.6 MB). A view with zero width or height makes
     * createBitmap throw.
     */
    public Bitmap captureView(View view) {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v == null)
            v = new View(this);
        if (imm != null)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Hides all five panels first, then shows the one passed in, so exactly one of them is visible
     * whenever the argument is one of the five.
     */
    public final void showPanel(LinearLayout panel) {
        colorPanel.setVisibility(View.GONE);
        fontPanel.setVisibility(View.GONE);
        textBgPanel.setVisibility(View.GONE);
        opacityPanel.setVisibility(View.GONE);
        shadowPanel.setVisibility(View.GONE);

        panel.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes the OK-time swap whenever the activity comes back to the foreground, so the button is
     * usable again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (saveProgressBar != null && okButton != null) {
            saveProgressBar.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        }
    }
}
