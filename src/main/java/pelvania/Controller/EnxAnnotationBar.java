/*
 * Builds a horizontal, half-transparent bar of text buttons and colour swatches in code, without a
 * layout file. Pen and eraser are mutually exclusive toggles. Their state lives in mTool, and
 * showTool mirrors it on the two buttons. Each tool click and each swatch click is sent as a local
 * broadcast that carries "methodsName" and its arguments, while Close goes straight to the
 * listener.
 */
package pelvania.Controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import pelvania.annotations.EnxAnnotationsView;

/**
 * The toolbar shown while an annotation is shared: pen and eraser toggles, colours and a close
 * button. Tool and colour choices go out as "enx-player-view-toolbar" local broadcasts, which the
 * player view that hosts the annotation layer passes on to it.
 */
public class EnxAnnotationBar extends LinearLayout {

    /**
     * One swatch per colour, laid out left to right in this order after the tool buttons.
     */
    private static final int[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.WHITE};
    /**
     * Background of the selected tool button; every button starts with UNSELECTED.
     */
    private static final int SELECTED = Color.rgb(0, 137, 123);
    private static final int UNSELECTED = Color.rgb(66, 66, 66);

    private final Activity mActivity;
    private final TextView mPen;
    private final TextView mEraser;
    /**
     * Becomes 0 when the active tool is clicked again, and then neither button shows as selected.
     */
    private int mTool = EnxAnnotationsView.PEN;

    public EnxAnnotationBar(Activity activity, final ScreenSharingBarListener listener) {
        super(activity);
        mActivity = activity;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.argb(128, 0, 0, 0));
        mPen = addButton("Pen", new OnClickListener() {
            @Override
            public void onClick(View v) {
                toolClicked(EnxAnnotationsView.PEN);
            }
        });
        mEraser = addButton("Eraser", new OnClickListener() {
            @Override
            public void onClick(View v) {
                toolClicked(EnxAnnotationsView.ERASER);
            }
        });
        for (final int color : COLORS) {
            View swatch = new View(activity);
            // Swatches are 32 dp square, for example 64 px at density 2.0. The margins here and in
            // addButton are raw pixels.
            int size = (int) (32 * getResources().getDisplayMetrics().density);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(8, 8, 8, 8);
            swatch.setLayoutParams(params);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The colour is sent under "color" as its packed ARGB int.
                    send(new Intent("enx-player-view-toolbar").putExtra("methodsName", "colorSelected").putExtra("color", color));
                }
            });
            addView(swatch);
        }
        addButton("Close", new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose();
            }
        });
        // Marks the pen as selected before any click, to match the initial mTool.
        showTool();
    }

    private TextView addButton(String text, OnClickListener onClick) {
        TextView button = new TextView(mActivity);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(UNSELECTED);
        button.setPadding(24, 16, 24, 16);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(8, 8, 8, 8);
        button.setLayoutParams(params);
        button.setOnClickListener(onClick);
        addView(button);
        return button;
    }

    /**
     * A click on the selected tool deselects it; a click on the other tool selects that one.
     */
    private void toolClicked(int tool) {
        // With the pen selected, a click on pen gives selected false and mTool 0, and a click on
        // eraser gives selected true and mTool ERASER. The broadcast always carries the clicked
        // tool's id, not the new mTool.
        boolean selected = mTool != tool;
        mTool = selected ? tool : 0;
        send(new Intent("enx-player-view-toolbar").putExtra("methodsName", "itemSelected")
                .putExtra("id", tool).putExtra("selected", selected));
        showTool();
    }

    private void showTool() {
        mPen.setBackgroundColor(mTool == EnxAnnotationsView.PEN ? SELECTED : UNSELECTED);
        mEraser.setBackgroundColor(mTool == EnxAnnotationsView.ERASER ? SELECTED : UNSELECTED);
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }

    public interface ScreenSharingBarListener {

        void onClose();
    }
}
