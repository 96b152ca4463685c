/*
 * Shows the offers for one category in a vertical RecyclerView. Each onCreateView rebuilds the
 * list from Variables.offerItemList. It keeps items whose category equals getTitle() and whose
 * download URL does not contain this app's package name. It then sorts them from highest to lowest
 * priority before handing the list to AdapterRecyclerViewOffer.
 */
package com.ralberel.packages.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralberel.packages.R;
import com.ralberel.packages.adapter.AdapterRecyclerViewOffer;
import com.ralberel.packages.items.OfferItem;
import com.ralberel.packages.util.Variables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment for OfferWall
 */

public class FragmentOfferWall extends FragmentTabAbstract {
    private static final String TAG = "FragmentOfferWall";

    private List<OfferItem> offerItems;

    public FragmentOfferWall() {
    }

    /**
     * Creates the fragment with an empty arguments Bundle.
     */
    public static FragmentOfferWall getInstance() {
        Bundle args = new Bundle();
        FragmentOfferWall fragment = new FragmentOfferWall();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offerwall, container, false);
        initOfferList();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        RecyclerView recyclerView;
        AdapterRecyclerViewOffer mAdapter = new AdapterRecyclerViewOffer(getContext(), offerItems);
        recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    private void initOfferList() {
        synchronized (this) {
            offerItems = new ArrayList<>();
            for (int i = 0; i < Variables.offerItemList.size(); i++) {
                // getContext() must be non-null, so this only works while the fragment is
                // attached. The package-name check drops offers whose link contains this app's own
                // package name.
                if (Variables.offerItemList.get(i).getCategory().equals(getTitle()) && (!Variables.offerItemList.get(i).getDownloadUrl().contains(getContext().getPackageName()))) {
                    offerItems.add(Variables.offerItemList.get(i));
                }
            }
            // reverseOrder flips the ascending compareTo on getPriority, so priorities 1, 5 and 3
            // come out as 5, 3, 1. Equal priorities keep their list order, since Collections.sort
            // is stable.
            Collections.sort(offerItems, Collections.reverseOrder(new Comparator<OfferItem>() {
                @Override
                public int compare(OfferItem o1, OfferItem o2) {
                    return o1.getPriority().compareTo(o2.getPriority());
                }
            }));
        }
    }
}
