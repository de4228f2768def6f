/*
 * Builds an AlertDialog whose body is a vertical container holding a 20-pixel spacer above an
 * inflated sheet layout. In that layout, three buttons are wired to this dialog and the extra item
 * is hidden. Every button click is passed to the listener set through setClickListener, if there
 * is one, and then cancels the dialog.
 */
package com.nd.commplatform.pay.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

class ActionSheetDialog extends AlertDialog implements View.OnClickListener {
    
    private Context context;
    
    private LayoutInflater inflater;
    
    private LinearLayout container;
    
    private View.OnClickListener clickListener;
    
    public ActionSheetDialog(Context context_) {
        super(context_);
        
        context = context_;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        
        // Top spacer
        LinearLayout ll = new LinearLayout(context);
        // LayoutParams takes raw pixels, so the spacer's height of 20 is in pixels, not dp.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20);
        container.addView(ll, lp);
        
        // Inflated with a null parent; the layout params given to addView below control its width
        // and centering.
        ll = (LinearLayout) inflater.inflate(Res.layout.action_sheet_dialog, null);
        View btn = ll.findViewById(ResourceIds.IdRes.pickGallery);
        btn.setOnClickListener(this);
        btn = ll.findViewById(ResourceIds.IdRes.pickCamera);
        btn.setOnClickListener(this);
        btn = ll.findViewById(Res.id.sheet_third_button);
        btn.setOnClickListener(this);
        btn = ll.findViewById(Res.id.sheet_extra_item);
        btn.setVisibility(View.GONE);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        container.addView(ll, lp);
        
        setView(container);
    }
    
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }
    
    /**
     * The listener receives the clicked view, so it can tell the buttons apart by id. cancel runs
     * even when no listener is set, so any button dismisses the sheet.
     */
    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
        cancel();
    }
    
}
