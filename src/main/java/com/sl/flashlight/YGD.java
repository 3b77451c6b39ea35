/*
 * Shows one colour over the whole screen. onCreate binds the layout, and the options menu drives
 * the rest: the colour item opens a list dialog whose tapped row index picks a background from
 * COLORS, and the return item starts Main_Flashlight and finishes this screen.
 */
package com.sl.flashlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

/**
 * Screen light. The whole screen shows one colour, chosen from the menu; the menu also returns to
 * the flashlight, which closed itself when it opened this screen.
 */
public class YGD extends Activity {
    /**
     * Menu item ids that onOptionsItemSelected switches on; YGDTest clicks items 1 and 2 by these
     * values.
     */
    private static final int M_COLOR = 1;
    private static final int M_RTN = 2;
    // In the order of items_menu_list.
    private static final int[] COLORS = {R.drawable.white, R.drawable.pink, R.drawable.blue,
            R.drawable.green, R.drawable.orange, R.drawable.yellow};
    /**
     * Bound in onCreate and later painted by the dialog's click listener.
     */
    private LinearLayout mylayout1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_ygd);
        this.mylayout1 = (LinearLayout) findViewById(R.id.mylayout1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, M_COLOR, 0, R.string.str_title);
        menu.add(0, M_RTN, 1, R.string.str_rtn);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case M_COLOR:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.str_title);
                builder.setItems(R.array.items_menu_list, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped row in items_menu_list, so the third
                        // row (which = 2) paints COLORS[2], R.drawable.blue.
                        YGD.this.mylayout1.setBackgroundResource(COLORS[which]);
                    }
                });
                builder.create().show();
                break;
            case M_RTN:
                Intent main = new Intent();
                main.setClass(this, Main_Flashlight.class);
                startActivity(main);
                // Finishing after startActivity keeps this screen from staying on the back stack
                // under the new flashlight screen.
                finish();
                break;
        }
        // Both handled cases still fall through to the superclass and return its result.
        return super.onOptionsItemSelected(item);
    }
}
