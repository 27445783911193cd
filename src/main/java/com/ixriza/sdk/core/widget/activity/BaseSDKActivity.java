/*
 * Inflates a shared frame layout, wires its header buttons and title, then inflates the subclass's
 * layout into the frame's content container. Subclasses supply the layout id and may override
 * needShowHeader to hide the header. The header text follows later title changes.
 */
package com.ixriza.sdk.core.widget.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixriza.sdk.core.R;

/**
 * An SDK screen: a header with the title, back and close buttons, then the subclass's content
 * layout. Back finishes this screen; close finishes every SDK screen.
 */
public abstract class BaseSDKActivity extends BaseActivity {

    /**
     * Null until onCreateActivity runs, which is why onTitleChanged checks it.
     */
    private TextView titleView;

    public abstract int getContentLayoutResId();

    public boolean needShowHeader() {
        return true;
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        // Must come first, because every findViewById below searches this frame layout.
        setContentView(R.layout.ixriza_sdk_base_activity);
        View header = findViewById(R.id.sdk_header);
        // A hidden header keeps its buttons wired, but they cannot be reached.
        header.setVisibility(needShowHeader() ? View.VISIBLE : View.GONE);
        titleView = (TextView) findViewById(R.id.sdk_header_title);
        titleView.setText(getTitle());
        findViewById(R.id.sdk_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through onBackPressed means a subclass's override of back also applies to
                // the header button.
                onBackPressed();
            }
        });
        findViewById(R.id.sdk_header_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllActivity();
            }
        });
        // attachToRoot is true, so the content is added to the container directly and needs no
        // separate addView.
        getLayoutInflater().inflate(getContentLayoutResId(), (ViewGroup) findViewById(R.id.sdk_content), true);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // A title change made before onCreateActivity finds no view yet. That title is picked up
        // later from getTitle when the header is built.
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
