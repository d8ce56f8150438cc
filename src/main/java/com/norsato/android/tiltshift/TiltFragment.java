/*
 * Hosts a tilt-shift editor: onCreateView builds a TiltView from the bitmaps, screen size and
 * settings stored on the fragment, and wires three mode buttons plus ok and cancel to one shared
 * click listener. Mode buttons switch the view's controller and move the highlight; ok hands the
 * controller's settings to the TiltListener and cancel reports onCancel. setBitmaps and
 * setSettings must run before the view is created, since their values are only read there, while
 * the listener is looked up at each click.
 */
package com.norsato.android.tiltshift;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import beauty.plus.soda.beauty.camera.R;

public class TiltFragment extends Fragment {

    TiltView tiltView;
    TiltSettings settings;
    public Bitmap sourceBitmap;
    public Bitmap blurBitmap;
    TiltListener listener;

    View.OnClickListener clickListener = new ModeClickListener();
    Button[] modeButtons = new Button[3];

    /**
     * Resets all three buttons to the selector, then gives the one at mode.getIndex() the pressed
     * colour; this relies on indices 0, 1, 2 meaning none, radial, linear as filled in
     * onCreateView, and calling it earlier would hit null buttons.
     */
    private void updateButtonStates(TiltSettings.TiltMode mode) {
        for (Button b : modeButtons) {
            b.setBackgroundResource(R.drawable.selector_btn_tilt_mode);
        }
        modeButtons[mode.getIndex()].setBackgroundResource(R.color.lib_footer_button_color_pressed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework attaches the returned root as the fragment's
        // view.
        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.fragment_tilt, container, false);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // The screen's full width and height are passed as the size the view may use; the view is
        // then centred in its container at its own wrapped size.
        tiltView = new TiltView(getActivity(), sourceBitmap, blurBitmap, display.getWidth(), display.getHeight(), settings);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        FrameLayout tiltViewContainer = root.findViewById(R.id.tilt_view_container);
        tiltViewContainer.addView(tiltView, lp);

        Button noneButton = root.findViewById(R.id.tilt_button_none);
        noneButton.setOnClickListener(clickListener);

        Button radialButton = root.findViewById(R.id.tilt_button_radial);
        radialButton.setOnClickListener(clickListener);

        Button linearButton = root.findViewById(R.id.tilt_button_linear);
        linearButton.setOnClickListener(clickListener);

        modeButtons[0] = noneButton;
        modeButtons[1] = radialButton;
        modeButtons[2] = linearButton;

        // Without given settings, highlight the mode of the view's own settings
        if (settings == null) {
            if (tiltView != null && tiltView.controller != null && tiltView.controller.settings != null) {
                updateButtonStates(tiltView.controller.settings.mode);
            }
        } else {
            updateButtonStates(settings.mode);
        }

        root.findViewById(R.id.tilt_ok).setOnClickListener(clickListener);
        root.findViewById(R.id.tilt_cancel).setOnClickListener(clickListener);

        return root;
    }

    public void setBitmaps(Bitmap bitmap, Bitmap blurredBitmap) {
        sourceBitmap = bitmap;
        blurBitmap = blurredBitmap;
    }

    public void setSettings(TiltSettings settings) {
        this.settings = settings;
    }

    public void setListener(TiltListener listener) {
        this.listener = listener;
    }

    public interface TiltListener {
        void onCancel();

        void onConfirm(TiltSettings settings);
    }

    /**
     * Only notifies the listener; the fragment is not removed here.
     */
    public void dismiss() {
        if (this.listener != null) {
            this.listener.onCancel();
        }
    }

    /**
     * Picks the action by view id and ignores any other id. ok sends the settings object the
     * controller holds, not this fragment's settings field.
     */
    class ModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            TiltSettings.TiltMode mode;
            if (view.getId() == R.id.tilt_button_none) {
                mode = TiltSettings.TiltMode.NONE;
                tiltView.controller.setMode(mode);
                updateButtonStates(mode);
            } else if (view.getId() == R.id.tilt_button_radial) {
                mode = TiltSettings.TiltMode.RADIAL;
                tiltView.controller.setMode(mode);
                updateButtonStates(mode);
            } else if (view.getId() == R.id.tilt_button_linear) {
                mode = TiltSettings.TiltMode.LINEAR;
                tiltView.controller.setMode(mode);
                updateButtonStates(mode);
            } else if (view.getId() == R.id.tilt_ok) {
                if (listener != null) {
                    listener.onConfirm(tiltView.controller.settings);
                }
            } else if (view.getId() == R.id.tilt_cancel) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        }
    }
}
