/*
 * Wraps the empty or error block of a list screen. The constructor finds its image, message and
 * action button inside the given layout, and the setters change their resource, text or listener.
 * show reveals both the block and the button, while hide hides only the block.
 */
package com.ralmeren.fondo.fragment;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmeren.fondo.R;

public final class EmptyStateView {

    RelativeLayout container;
    AppCompatImageView image;
    TextView message;
    Button actionButton;

    public EmptyStateView(final RelativeLayout container) {
        this.container = container;
        image = container.findViewById(R.id.iVStateImage);
        message = container.findViewById(R.id.tVStateMessage);
        actionButton = container.findViewById(R.id.btnStateAction);
        // container is replaced by the rLNoState view found inside the given layout. When the
        // given layout has that id itself, as in FavoritesFragment, the lookup returns that same
        // layout.
        this.container = container.findViewById(R.id.rLNoState);
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
    }

    public void setMessage(int messageId) {
        message.setText(messageId);
    }

    public void setActionListener(View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }


    public void setImage(int imageId) {
        image.setImageResource(imageId);
    }

    public void setActionText(int messageId) {
        actionButton.setText(messageId);
    }
}
