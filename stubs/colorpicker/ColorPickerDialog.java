// Stand-in for the colour-picker library's dialog (that library is not served here): a small
// working picker that shows the recent colours, then a fixed set, one swatch each; a tap hands
// that colour to the listener and closes the dialog.
package colorpicker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.GridLayout;

public class ColorPickerDialog extends Dialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private static final int[] COLORS = {
            Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE, Color.RED, 0xFFFF9800,
            Color.YELLOW, Color.GREEN, 0xFF009688, Color.CYAN, Color.BLUE, Color.MAGENTA};

    public ColorPickerDialog(Activity activity, OnColorSelectedListener listener, int selectedColor, int[] recentColors) {
        super(activity);
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(6);
        int size = (int) (40 * activity.getResources().getDisplayMetrics().density);
        int[][] groups = {recentColors == null ? new int[0] : recentColors, COLORS};
        for (int[] group : groups) {
            for (int color : group) {
                android.view.View swatch = new android.view.View(activity);
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(color);
                // The selected colour gets a thick outline, the others a thin one.
                shape.setStroke(color == selectedColor ? size / 8 : 1, Color.GRAY);
                swatch.setBackground(shape);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = size;
                params.height = size;
                params.setMargins(size / 8, size / 8, size / 8, size / 8);
                swatch.setLayoutParams(params);
                swatch.setOnClickListener(v -> {
                    listener.onColorSelected(color);
                    dismiss();
                });
                grid.addView(swatch);
            }
        }
        setContentView(grid);
    }
}
