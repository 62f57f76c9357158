/*
 * An intro screen built on a ViewFlipper. Next advances one child at a time, and once it lands on
 * the last child it relabels itself so that the following tap closes the screen. Skip closes the
 * screen at any point.
 */
package com.drabevik.expensemanager.app.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.drabevik.expensemanager.R;

/**
 * Three-page intro to the app. Next moves to the following page; on the last page it reads
 * "Got it" and, like Skip, closes the screen.
 */
public class WelcomeActivity extends OneAppBaseActionBarActivity {

    private ViewFlipper mFlipper;
    private Button mBtnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        mFlipper = (ViewFlipper) findViewById(R.id.welcomeFlipper);
        mBtnNext = (Button) findViewById(R.id.btnNext);

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check happens before flipping, so the tap that reaches the last page only
                // relabels the button, and the next tap closes the screen.
                if (isLastPage()) {
                    closeThisActivity();
                } else {
                    mFlipper.showNext();
                    if (isLastPage())
                        mBtnNext.setText(R.string.welcome_got_it);
                }
            }
        });

        findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeThisActivity();
            }
        });
    }

    private boolean isLastPage() {
        // With a single child, index 0 already counts as last. The button then keeps its layout
        // label, because only a flip relabels it.
        return mFlipper.getDisplayedChild() == mFlipper.getChildCount() - 1;
    }
}
