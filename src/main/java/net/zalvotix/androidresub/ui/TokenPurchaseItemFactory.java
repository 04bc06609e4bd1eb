/*
 * Matches the configured in-app purchase items to the store's product details by product id,
 * ignoring case, for the purchase screen. Store details are put in a map keyed by lower-cased id.
 * Only the first six configured items are considered, and an item is kept only when its code is
 * found in the map. A null Initialize, data or item list, or missing details, gives an empty
 * result.
 */
package net.zalvotix.androidresub.ui;

import androidx.core.util.Pair;

import com.android.billingclient.api.SkuDetails;
import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvotix.androidresub.model.initialize.InAppPurchaseItem;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;

public class TokenPurchaseItemFactory {

    public List<Pair<InAppPurchaseItem, SkuDetails>> create(Optional<List<SkuDetails>> lis, Initialize init) {

        Map<String, SkuDetails> map = skuDetailsMap(lis);

        return Optional.ofNullable(init)
                .map(Initialize::getData)
                .map(InitializationData::getInAppPurchaseItems)
                .stream()
                .flatMap(Stream::ofNullable)
                .limit(6)
                .filter(i -> map.containsKey(i.getITunesCode().toLowerCase()))
                .map(i -> new Pair<>(i, map.get(i.getITunesCode().toLowerCase())))
                .collect(Collectors.toList());
    }

    Map<String, SkuDetails> skuDetailsMap(Optional<List<SkuDetails>> product) {
        // A null Optional and an empty Optional both give an empty map, so no item matches.
        if (product == null) {
            return new HashMap<>();
        }
        return mapper(product);
    }

    private Map<String, SkuDetails> mapper(Optional<List<SkuDetails>> product) {
        return product.stream()
                .flatMap(Stream::ofNullable)
                .collect(Collectors.toMap(p -> p.getSku().toLowerCase(), p -> p));
    }
}
