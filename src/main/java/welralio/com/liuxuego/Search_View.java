/*
 * A RelativeLayout that inflates the search layout and switches between a consultant search panel
 * and a program search panel via two tab buttons. Built in code, it starts on the right tab with
 * the consultant panel visible. Each tap selects one button, swaps the two buttons' text colors
 * and shows one panel while hiding the other.
 */
package welralio.com.liuxuego;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class Search_View extends RelativeLayout {

    /**
     * Root of the inflated search layout, attached as this view's only child in the one-argument
     * constructor.
     */
    private View mSearchView;
    private Button[] programTypeBtn;
    private Button[] programPlaceBtn;
    private Button[] programTimeBtn;
    private Button[] programBudgetBtn;
    private Button[] consultantMajorBtn;
    private Button[] consultantServiceBtn;
    private Button[] consultantPlaceBtn;

    /**
     * Used when inflated from XML; it only calls super, so the search layout is not added and no
     * tab handlers are set.
     */
    public Search_View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates with a null parent and then adds the view, so the findViewById calls below search
     * the freshly added layout.
     */
    public Search_View(Context context) {
        super(context);

        mSearchView = inflate(context, R.layout.search_layout, null);

        addView(mSearchView);

        ((Button) findViewById(R.id.search_left_btn)).setTextColor(Color.parseColor("#f9656d"));
        ((Button) findViewById(R.id.search_right_btn)).setTextColor(Color.parseColor("#ffffff"));

        // Initial state: the right tab is selected and the consultant panel is shown, matching the
        // colors set just above.
        findViewById(R.id.search_left_btn).setSelected(false);
        findViewById(R.id.search_right_btn).setSelected(true);
        findViewById(R.id.search_consultant_view).setVisibility(View.VISIBLE);
        findViewById(R.id.search_program_view).setVisibility(View.GONE);

        // The right tab selects itself, gives the left button "#f9656d" text and itself "#ffffff",
        // and shows the consultant panel.
        findViewById(R.id.search_right_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.search_left_btn).setSelected(false);
                findViewById(R.id.search_right_btn).setSelected(true);
                ((Button) findViewById(R.id.search_left_btn)).setTextColor(Color.parseColor("#f9656d"));
                ((Button) findViewById(R.id.search_right_btn)).setTextColor(Color.parseColor("#ffffff"));
                findViewById(R.id.search_consultant_view).setVisibility(View.VISIBLE);
                findViewById(R.id.search_program_view).setVisibility(View.GONE);
            }
        });
        // The left tab mirrors the right one: it takes "#ffffff" text, gives the right button
        // "#f9656d", and shows the program panel instead.
        findViewById(R.id.search_left_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.search_left_btn).setSelected(true);
                findViewById(R.id.search_right_btn).setSelected(false);
                ((Button) findViewById(R.id.search_left_btn)).setTextColor(Color.parseColor("#ffffff"));
                ((Button) findViewById(R.id.search_right_btn)).setTextColor(Color.parseColor("#f9656d"));
                findViewById(R.id.search_consultant_view).setVisibility(View.GONE);
                findViewById(R.id.search_program_view).setVisibility(View.VISIBLE);
            }
        });

    }
}
