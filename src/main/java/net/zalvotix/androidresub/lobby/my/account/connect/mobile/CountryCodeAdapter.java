package net.zalvotix.androidresub.lobby.my.account.connect.mobile;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Rows of the phone code picker, one country each as "Name (+code)". A tap hands the country to
 * the listener and closes the dialog. The search views are hidden by the dialog, so the list is
 * shown unfiltered and the no-result text only when it is empty.
 */
class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.CountryCodeViewHolder> {

    private final CountryCodePickerDialog.Listener listener;
    private final LayoutInflater inflater;
    private final List<CCPCountry> countries;
    private final CountryCodePickerDialog dialog;

    CountryCodeAdapter(CountryCodePickerDialog.Listener listener, Context context, List<CCPCountry> countries,
                       RelativeLayout rlQueryHolder, EditText editTextSearch, TextView textViewNoResult,
                       CountryCodePickerDialog dialog, ImageView imgClearQuery) {
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        this.countries = countries;
        this.dialog = dialog;
        textViewNoResult.setVisibility(countries.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @NonNull
    @Override
    public CountryCodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CountryCodeViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CountryCodeViewHolder holder, int position) {
        final CCPCountry country = countries.get(position);
        holder.textView.setText(country.getName() + " (+" + country.getPhoneCode() + ")");
        holder.itemView.setOnClickListener(v -> {
            listener.onCountrySelected(country);
            dialog.dismiss();
        });
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    static class CountryCodeViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        CountryCodeViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(android.R.id.text1);
            // The picker is white whatever the theme, so the row text is black like its title.
            textView.setTextColor(Color.BLACK);
        }
    }
}
