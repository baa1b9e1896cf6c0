/*
 * Unity activity that keeps the screen in immersive fullscreen and lets Unity open a native text
 * field. When the window gains focus, mHideHandler runs hideSystemUI after 300 ms; when focus is
 * lost, the pending run is cancelled. Unity calls the static OnKeyboard, which moves to the UI
 * thread, lays an overlay over the current Unity activity, focuses its field and forces the
 * keyboard open. Pressing Done sends the text to Unity through doIsDone. Losing focus hides the
 * keyboard, removes the overlay and restores the fullscreen flags.
 */
package com.netease.hellobeastie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

@SuppressLint("HandlerLeak")
public class CustomActivity extends UnityPlayerActivity {
    /**
     * Created with new rather than by the system; its keyboard methods act on
     * UnityPlayer.currentActivity through getActivity, not on this object's own window.
     */
    private final static CustomActivity instance = new CustomActivity();
    /**
     * Last text submitted with Done; it is static, so it outlives each overlay.
     */
    static String Text = "";

    /**
     * Every message reapplies the fullscreen flags, whatever its what value; only what 0 is ever
     * sent.
     */
    private final Handler mHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSystemUI();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Unity", "onCreate");
        hideSystemUI();
        // Keeps the soft keyboard from resizing or panning the Unity view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The bars are hidden again 300 ms after focus returns; on focus loss the pending hide
            // is dropped so it does not fire meanwhile.
            delayedHide(300);
        } else {
            mHideHandler.removeMessages(0);
        }
    }

    private Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    /**
     * Removing first leaves at most one pending hide, so quick focus changes restart the wait
     * instead of stacking.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeMessages(0);
        mHideHandler.sendEmptyMessageDelayed(0, delayMillis);
    }

    private void doKeyboardOpen(final String msg, final int Ispassword) {
        // Posted to the UI thread because OnKeyboard may be called from any thread, and Android
        // views may only be changed on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // An overlay still showing from an earlier call is closed first: its field loses
                // the focus, and its own listener removes it.
                View shown = getActivity().findViewById(R.id.et);
                if (shown != null) {
                    shown.clearFocus();
                }
                LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent; addContentView then attaches it over the activity's
                // content at full size.
                final View overlay = li.inflate(R.layout.edittext1, null);
                getActivity().addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                // Looked up in this overlay, not the activity, where an older overlay's field
                // would be found first.
                final CustomEditText cet = overlay.findViewById(R.id.et);
                if (cet != null) {

                    LinearLayout mainlayout = overlay.findViewById(R.id.mainlayout);
                    if (mainlayout != null) {
                        // A tap on the main layout clears the field's focus, which triggers the
                        // close path in the focus listener below.
                        mainlayout.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                cet.clearFocus();
                            }
                        });

                    }

                    // Stops the keyboard from switching to full-screen extract mode in landscape,
                    // so the field itself stays in view.
                    cet.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                    cet.setSingleLine(true);

                    // Only 1 selects password input; any other value keeps the input type set in
                    // the layout.
                    if (Ispassword == 1){
                        Log.d("Unity", "doKeyboardOpen Ispassword ==1");
                        cet.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                        cet.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }

                    cet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (v.getId() == R.id.et && actionId == EditorInfo.IME_ACTION_DONE) {
                                Text = cet.getText().toString();
                                doIsDone(Text);
                                cet.clearFocus();
                            }
                            // Returning false lets the editor's default action handling continue
                            // after the text is sent.
                            return false;
                        }
                    });

                    cet.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(cet.getWindowToken(), 0);

                                ((ViewManager)overlay.getParent()).removeView(overlay);
                                // Same flags as hideSystemUI, but set on the current Unity
                                // activity's window, since the keyboard may have brought the bars
                                // back.
                                getActivity().getWindow().getDecorView().setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                );
                            }
                        }

                    });
                    // Text and listeners are in place before focus is requested, so the next loss
                    // of focus closes this overlay.
                    cet.setText(msg);
                    cet.setFocusableInTouchMode(true);
                    cet.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });
    }
    /**
     * Always returns true; the Done handler does not read the result.
     */
    public boolean doIsDone(String msg) {
        //android调用unity
        //参数：1.转发对象名称；2.转发函数名称；3.unity将接收的参数
        UnityPlayer.UnitySendMessage("AndroidKeyboard", "OnValueChange", msg);
        return true;
    }
    public static void OnKeyboard(String msg,int Ispassword) {
        // For password input the log shows *** instead of the text.
        Log.d("Unity", "OnKeyboard(" + (Ispassword == 1 ? "***" : msg) + "," + Ispassword + ")");

        instance.doKeyboardOpen(msg, Ispassword);
    }
}
