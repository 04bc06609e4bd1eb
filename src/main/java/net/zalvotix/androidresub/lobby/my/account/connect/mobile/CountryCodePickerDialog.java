/*
 * Builds a dialog with no title that lists countries from CCPCountry's custom master list in a
 * RecyclerView with a fast scroller. The CountryCodeAdapter receives the listener, this dialog,
 * and the search, clear and no-result views. The search field and the dismiss icon are hidden, so
 * the list can only be scrolled. The constructor shows the dialog itself.
 */
package net.zalvotix.androidresub.lobby.my.account.connect.mobile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.futuremind.recyclerviewfastscroll.FastScroller;

import java.util.List;

import net.zalvotix.androidresub.R;

public class CountryCodePickerDialog extends Dialog {

    public CountryCodePickerDialog(Context context, Listener listener) {
        super(context);

        // requestWindowFeature must come before the content view is set, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setContentView(R.layout.layout_picker_dialog);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_countryDialog);
        TextView title = (TextView) findViewById(R.id.textView_title);
        RelativeLayout rlQueryHolder = (RelativeLayout) findViewById(R.id.rl_query_holder);
        ImageView clearQueryImage = (ImageView) findViewById(R.id.img_clear_query);
        EditText editTextSearch = (EditText) findViewById(R.id.editText_search);
        editTextSearch.setVisibility(View.GONE);
        TextView noresult = (TextView) findViewById(R.id.textView_noresult);
        RelativeLayout holder = (RelativeLayout) findViewById(R.id.rl_holder);
        ImageView imgDismiss = (ImageView) findViewById(R.id.img_dismiss);
        imgDismiss.setVisibility(View.GONE);

        // The country list is loaded from the context each time a dialog is built.
        List<CCPCountry> countryList = CCPCountry.getCustomMasterCountryList(getContext());

        CountryCodeAdapter adapter = new CountryCodeAdapter(listener, getContext(), countryList, rlQueryHolder, editTextSearch,
                noresult, this, clearQueryImage);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        FastScroller fastScroller = (FastScroller) findViewById(R.id.fastscroll);
        // The fast scroller is attached after the adapter is set, so it works on the filled list.
        fastScroller.setRecyclerView(recyclerView);

        // Both the dismiss and the cancel listener have empty bodies, so either action only closes
        // the dialog.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {


            }
        });

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        // Because show() is called here, constructing the dialog is enough to put it on screen.
        this.show();
    }


    /**
     * Handed to the adapter; it receives the country the user picks.
     */
    interface Listener {
        void onCountrySelected(CCPCountry ccpCountry);
    }
}
