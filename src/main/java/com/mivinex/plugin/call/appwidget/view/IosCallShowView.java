/*
 * Builds and drives a full-screen call overlay entirely in code and reports user actions to one
 * Observer. createView must run first: the setters store what redial and the extra link need, but
 * only update views that already exist. The click and slide listeners made in createView and
 * showVisitView receive this instance. recycle releases the bitmaps and drops the observer and the
 * root view.
 */
package com.mivinex.plugin.call.appwidget.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivinex.plugin.call.common.util.BitmapUtil;

import java.util.Observable;
import java.util.Observer;

/**
 * The built-in call-show overlay, built in code: the picture fills the screen, the name, number,
 * place and sign sit on top, and the bottom holds the IOSSlideView (slide to answer, tap the
 * refuse icon to hang up) while ringing, else the hang-up, speaker and close buttons. After the
 * call, showVisitView offers call back / redial and close. User actions reach the Observer as
 * Integer codes: 1 answer, 2 hang up, 3 close, 6 and 7 dialling started.
 */
public class IosCallShowView {

    /** Delivers every notification: setChanged is called before each one. */
    static class CallObservable extends Observable {
        /**
         * java.util.Observable only delivers while its changed flag is set, and it clears the flag
         * after each delivery.
         */
        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    }

    Context context;
    Observable observable = null;
    /**
     * Starts disabled; only a non-ringing createView enables the speaker, and showVisitView
     * disables it again.
     */
    boolean speakerDisabled = true;
    boolean speakerOn = false;
    boolean redialEnabled = false;
    View speakerButton = null;
    /**
     * Both are set together by setName; lastNumber decides what isVisit returns.
     */
    String redialNumber = "";
    String lastNumber = "";

    private boolean ringing = false;
    private RelativeLayout rootView = null;
    private ImageView pictureView = null;
    private Bitmap pictureBitmap = null;
    private TextView nameView = null;
    private TextView numberView = null;
    private TextView locationView = null;
    private TextView signView = null;
    private TextView extraView = null;
    private LinearLayout bottomBar = null;
    private IOSSlideView slideView = null;
    private String extraUrl = "";

    public IosCallShowView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns null when the asset cannot be loaded, which clears a background it is set as.
     */
    static Drawable loadDrawable(IosCallShowView view, String assetName) {
        Bitmap bitmap = BitmapUtil.loadBitmap(view.context, assetName);
        return bitmap == null ? null : new BitmapDrawable(view.context.getResources(), bitmap);
    }

    /**
     * @param ringing true for a ringing incoming call (slide to answer), false once answered or
     *            for an outgoing call
     */
    public View createView(boolean ringing) {
        this.ringing = ringing;
        // 16 dp converted to pixels, the base unit for all padding here.
        int pad = BitmapUtil.dpToPx(context, 16);
        rootView = new RelativeLayout(context);
        rootView.setBackgroundColor(Color.BLACK);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        pictureView = new ImageView(context);
        pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rootView.addView(pictureView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        LinearLayout info = new LinearLayout(context);
        info.setOrientation(LinearLayout.VERTICAL);
        info.setGravity(Gravity.CENTER_HORIZONTAL);
        info.setPadding(pad, pad * 2, pad, pad);
        // ARGB black with alpha 0x66, about 40 percent, so the picture shows through behind the
        // text.
        info.setBackgroundColor(0x66000000);
        nameView = newText(28);
        numberView = newText(18);
        locationView = newText(16);
        signView = newText(16);
        extraView = newText(14);
        // Hidden until setExtraParam supplies a label.
        extraView.setVisibility(View.GONE);
        extraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExtra();
            }
        });
        info.addView(nameView);
        info.addView(numberView);
        info.addView(locationView);
        info.addView(signView);
        info.addView(extraView);
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootView.addView(info, infoParams);

        bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.VERTICAL);
        bottomBar.setGravity(Gravity.CENTER_HORIZONTAL);
        bottomBar.setPadding(pad, pad, pad, pad);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootView.addView(bottomBar, bottomParams);

        ButtonClickListener clickListener = new ButtonClickListener(this);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        // While ringing, the row holds only speaker (greyed out) and close, with the slide view
        // below it; otherwise hang-up sits between them.
        speakerButton = newButton(10005, "免提", clickListener);
        buttons.addView(speakerButton);
        if (!ringing) {
            speakerDisabled = false;
            buttons.addView(newButton(10003, "挂断", clickListener));
        }
        buttons.addView(newButton(10004, "关闭", clickListener));
        // Called after the ringing branch, so the button shows the final disabled state.
        refreshSpeakerButton(speakerDisabled);
        bottomBar.addView(buttons);

        // Added after the button row, so in the vertical bar it sits below that row.
        if (ringing) {
            slideView = new IOSSlideView(context);
            slideView.setOnCallListener(new IosCallShowSlideListener(this));
            bottomBar.addView(slideView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return rootView;
    }

    private TextView newText(int sp) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        // setTextSize(float) takes scaled pixels, so these sizes follow the user's font setting.
        text.setTextSize(sp);
        text.setGravity(Gravity.CENTER);
        return text;
    }

    /**
     * Every button shares the listener passed in; only the id and the label differ.
     */
    private Button newButton(int id, String label, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(label);
        button.setOnClickListener(listener);
        return button;
    }

    /** Shows the name, or the number when there is no name, with the number below it. */
    public void setName(String name, String number) {
        // Stored before the view check, so a number given before createView still serves redial
        // and isVisit.
        redialNumber = number == null ? "" : number;
        lastNumber = redialNumber;
        if (nameView == null) {
            return;
        }
        // Example: an empty name with number 123 shows 123 as the name and leaves the number line
        // blank.
        nameView.setText(TextUtils.isEmpty(name) ? redialNumber : name);
        numberView.setText(TextUtils.isEmpty(name) ? "" : redialNumber);
    }

    public void setLocation(String location) {
        if (locationView != null) {
            locationView.setText(location == null ? "" : location);
        }
    }

    public void setSign(String sign) {
        if (signView != null) {
            signView.setText(sign == null ? "" : sign);
        }
    }

    /** Shows the picture file at path; an empty or unreadable path leaves the plain background. */
    public void setPicture(String path, String id) {
        if (pictureView == null) {
            return;
        }
        // decodeFile yields null for an unreadable file, and a null bitmap clears the image.
        Bitmap bitmap = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
        pictureView.setImageBitmap(bitmap);
        // The old bitmap is recycled only after the view has switched away from it, and never when
        // the same instance is set again.
        if (pictureBitmap != null && pictureBitmap != bitmap && !pictureBitmap.isRecycled()) {
            pictureBitmap.recycle();
        }
        pictureBitmap = bitmap;
    }

    /** The caller's extra link: its phone or address is shown and a tap opens the address. */
    public void setExtraParam(String url, String phone) {
        extraUrl = url == null ? "" : url;
        if (extraView == null) {
            return;
        }
        // The phone is preferred as the label; with neither a phone nor an address, the view is
        // hidden.
        String text = !TextUtils.isEmpty(phone) ? phone : extraUrl;
        extraView.setText(text);
        extraView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void openExtra() {
        if (TextUtils.isEmpty(extraUrl)) {
            return;
        }
        // Caught because there may be no app that handles the address.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(extraUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnCallListener(Observer listener) {
        // null stops all notifications; each call replaces the observable, so only the latest
        // listener is registered.
        if (listener == null) {
            observable = null;
            return;
        }
        observable = new CallObservable();
        observable.addObserver(listener);
    }

    /** After the call the view stays a while to offer a call back / redial when a number is known. */
    public boolean isVisit() {
        // True only while a built view exists and a number was given.
        return rootView != null && !TextUtils.isEmpty(lastNumber);
    }

    /** Replaces the bottom bar by call back (incoming) or redial (outgoing) and close. */
    public void showVisitView() {
        if (bottomBar == null) {
            return;
        }
        // The slide view's bitmaps are released before it leaves the layout.
        if (slideView != null) {
            slideView.recycleBitmaps();
            slideView = null;
        }
        bottomBar.removeAllViews();
        // The speaker is disabled because the new bar has no speaker button.
        redialEnabled = true;
        speakerDisabled = true;
        ButtonClickListener clickListener = new ButtonClickListener(this);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        // ringing still holds the createView argument, so an incoming call offers call back and an
        // outgoing one offers redial.
        if (ringing) {
            buttons.addView(newButton(10006, "回拨", clickListener));
        } else {
            buttons.addView(newButton(10007, "重拨", clickListener));
        }
        buttons.addView(newButton(10008, "关闭", clickListener));
        bottomBar.addView(buttons);
    }

    /** Starts a call to number. */
    public void dialNumber(String number) {
        // An empty or null number starts nothing.
        if (TextUtils.isEmpty(number)) {
            return;
        }
        // ACTION_CALL can fail without the call permission or a dialer; the exception is only
        // printed.
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void redial(String number) {
        dialNumber(number);
    }

    /** Greys the speaker button out while disabled, else shows it on or off. */
    void refreshSpeakerButton(boolean disabled) {
        if (speakerButton == null) {
            return;
        }
        // The icon follows speakerOn whether or not the button is disabled.
        speakerButton.setEnabled(!disabled);
        speakerButton.setBackgroundDrawable(loadDrawable(this, speakerOn ? "bcg_hf_ip_select.png" : "bcg_hf_ip.png"));
    }

    public void recycle() {
        if (slideView != null) {
            slideView.recycleBitmaps();
            slideView = null;
        }
        if (pictureView != null) {
            // The image is cleared before the bitmap is recycled, so the view never draws a
            // recycled bitmap.
            pictureView.setImageBitmap(null);
        }
        if (pictureBitmap != null && !pictureBitmap.isRecycled()) {
            pictureBitmap.recycle();
        }
        pictureBitmap = null;
        observable = null;
        // With rootView null, isVisit returns false until createView runs again.
        rootView = null;
    }
}
