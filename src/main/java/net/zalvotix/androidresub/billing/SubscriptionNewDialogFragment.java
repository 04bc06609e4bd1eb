/*
 * Full-screen subscription dialog with two price rows. It reads a HotSpot from its arguments,
 * turns the hotspot's comma-separated argument into a set of IAP codes, keeps the matching
 * purchase entries from the initialization data and sorts them by dollar price. The cheapest match
 * fills the weekly row and the next one the monthly row; row, description and close clicks go to
 * the hosting context through Callback.
 */
package net.zalvotix.androidresub.billing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import java.util.List;
import java.util.Set;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.analytics.InAppPurchaseInfo;
import net.zalvotix.androidresub.model.initialize.HotSpot;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;

public class SubscriptionNewDialogFragment extends DialogFragment
{
  public static final String HOTSPOT_EXTRA = "hotspot_extra";

  public static final String TAG = "SubscriptionNewDialogFragment";

  /**
   * Storing the hotspot in the arguments bundle lets the framework restore it when it recreates
   * the fragment; onViewCreated throws if arguments are missing.
   */
  static public SubscriptionNewDialogFragment newInstance(HotSpot hotSpot)
  {
    SubscriptionNewDialogFragment fragment = new SubscriptionNewDialogFragment();
    Bundle args = new Bundle();
    args.putParcelable(HOTSPOT_EXTRA, hotSpot);

    fragment.setArguments(args);
    return fragment;
  }

  private Callback callback;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
  }

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    // The host context must implement Callback or this cast throws ClassCastException.
    callback = (Callback) context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.subscription_dialog, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    final Bundle arguments = getArguments();
    if (arguments == null)
    {
      throw new IllegalArgumentException("Did you forgot put hotspot?");
    }

    view.findViewById(R.id.close).setOnClickListener(v -> dismiss());

    final View row1Layout = view.findViewById(R.id.relativeLayout);
    final View row2Layout = view.findViewById(R.id.relativeLayout2);

    view.findViewById(R.id.description).setOnClickListener(v -> callback.onSubscriptionInfoClicked());

    final TextView billingRowTitle = view.findViewById(R.id.billing_row_title);
    final TextView billingRowTitleSub = view.findViewById(R.id.billing_row_title_sub);
    final TextView billingRowPrice = view.findViewById(R.id.billing_row_price);

    final TextView billingRowTitle2 = view.findViewById(R.id.billing_row_title_2);
    final TextView billingRowTitle2Sub = view.findViewById(R.id.billing_row_title_2_sub);
    final TextView billingRowPrice2 = view.findViewById(R.id.billing_row_price_2);

    final HotSpot hotSpot = arguments.getParcelable(HOTSPOT_EXTRA);
    // A null hotspot or argument yields an empty set, so no rows are filled; for example
    // "weekly_1, monthly_1" becomes {"weekly_1", "monthly_1"} after trimming.
    Set<String> filteredIaps = Optional.ofNullable(hotSpot)
        .map(HotSpot::getArgument)
        .map(it -> it.split(","))
        .stream()
        .flatMap(Stream::ofNullable)
        .map(String::trim).collect(Collectors.toSet());

    // Missing initialization data gives an empty list; sorting is ascending, so index 0 holds the
    // lowest price.
    List<InAppPurchaseInfo> iapList = Stream.ofNullable(Initialize.get()).map(Initialize::getData)
        .map(InitializationData::getInAppPurchaseInfo)
        .flatMap(Stream::ofNullable)
        .filter(it -> filteredIaps.contains(it.getIapCode()))
        .sortBy(InAppPurchaseInfo::getDollarPrice)
        .collect(Collectors.toList());

    // Only indexes 0 and 1 are shown: prices 0.99, 4.99 and 9.99 put 0.99 in the weekly row, 4.99
    // in the monthly row and drop 9.99. A row with no entry keeps its layout text and gets no
    // click listener.
    Stream.ofNullable(iapList).forEachIndexed((index, iap) -> {
          switch (index) {
            case 0: {
              billingRowTitle.setText(R.string.subs_weekly);
              billingRowTitleSub.setText(R.string.subs_weekly_desk);
              billingRowPrice.setText(getString(R.string.subs_price_format, iap.getDollarPrice()));
              row1Layout.setOnClickListener(v ->
                  callback.onSubscriptionItemClicked(iapList.get(0).getIapCode()));
              break;
            }
            case 1: {
              billingRowTitle2.setText(R.string.subs_monthly);
              billingRowTitle2Sub.setText(R.string.subs_monthly_desk);
              billingRowPrice2.setText(getString(R.string.subs_price_format, iap.getDollarPrice()));
              row2Layout.setOnClickListener(v ->
                  callback.onSubscriptionItemClicked(iapList.get(1).getIapCode()));
              break;
            }
          }
        }
    );
  }

  @Override
  public void onDetach()
  {
    super.onDetach();
    // Drops the host reference once detached.
    callback = null;
  }

  /**
   * Implemented by the host; receives the IAP code of the clicked row or a tap on the description.
   */
  public interface Callback
  {
    void onSubscriptionItemClicked(final String iapCode);
    void onSubscriptionInfoClicked();
  }

}
