/*
 * Shows one seller's shop categories as a list that the user can drill down through. onCreate
 * reads the seller nick from the "params" extra and starts GetItemcatsTask, which fetches every
 * category off the main thread and then lists those whose parent id is 0. Tapping a row replaces
 * the list with that category's children, or shows a toast when it has none. mSellerCats holds the
 * whole flat array, and getData filters it per level, so getData must not run before the task has
 * stored a non-null array.
 */
package com.fenrario.mowb.action;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.torsavio.api.core.ShopDomainApi;
import com.fenrario.mowb.R;
import com.taobao.api.ApiException;
import com.taobao.api.domain.SellerCat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TBSellerCategoryActivity extends ListActivity {

    private static final String KEY_NAME = "name";
    /**
     * Key under which each row map keeps the whole SellerCat, so that onListItemClick can read the
     * tapped row's cid.
     */
    private static final String KEY_SELLER_CAT = "seller cat";
    private static final String TAG = "SellerCategoryActivity";

    /**
     * Every category returned for the nick, in API order; each list level is a filtered view of
     * this array.
     */
    private SellerCat[] mSellerCats = null;
    private List<Map<String, Object>> mData = null;
    private SimpleAdapter mAdapter;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        Intent i = getIntent();
        String params = i.getStringExtra("params");

        new GetItemcatsTask().execute(params);
    }

    /**
     * Keeps, in array order, each category whose parent id equals parentCid. The result is never
     * null: it is an empty list when nothing matches. parentCid must be non-null because equals is
     * called on it.
     */
    private List<Map<String, Object>> getData(Long parentCid) {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < mSellerCats.length; i++) {
            if (parentCid.equals(mSellerCats[i].getParentCid())) {
                Map<String, Object> map = new HashMap<String, Object>();
                // KEY_NAME is the column bound to R.id.title.
                map.put(KEY_NAME, mSellerCats[i].getName());
                map.put(KEY_SELLER_CAT, mSellerCats[i]);
                data.add(map);
            }
        }

        return data;
    }

    /**
     * Returns null when the API throws ApiException, after printing the stack trace; onPostExecute
     * treats null as an unknown nick.
     */
    private SellerCat[] getSellerCats(String nick) {
        SellerCat[] sellerCats = null;

        try {
            sellerCats = ShopDomainApi.getSellercatsList(nick);
        } catch (ApiException e) {
            e.printStackTrace();
        }

        return sellerCats;
    }

    @Override
    protected void onListItemClick(final ListView l, final View v,
            final int position, final long id) {
        super.onListItemClick(l, v, position, id);
        log("position is:" + position);

        // Each row item is a map that getData built, because the adapter is always made from
        // mData.
        Object obj = l.getItemAtPosition(position);
        Map<String, Object> map = (Map<String, Object>) (obj);
        SellerCat sellerCat = (SellerCat) map.get(KEY_SELLER_CAT);

        // The children list replaces the current one, so the previous level is not kept.
        mData = getData(sellerCat.getCid());
        // getData never returns null, so in practice only the empty case applies: a category with
        // no children shows a toast and leaves the current list in place.
        if ((mData == null) || mData.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.category_const_nochild,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        String[] from = new String[] {KEY_NAME};
        int[] to = new int[] {R.id.title};

        mAdapter = new SimpleAdapter(mContext, mData, R.layout.vlist, from, to);

        setListAdapter(mAdapter);
    }

    private void log(String msg) {
        Log.d(TAG, msg);
    }

    class GetItemcatsTask extends AsyncTask<String, Void, SellerCat[]> {

        @Override
        protected SellerCat[] doInBackground(final String... params) {
            // Only the first argument is used; onCreate passes exactly one, the nick.
            String nick = params[0];

            return getSellerCats(nick);
        }

        @Override
        protected void onPostExecute(final SellerCat[] sellerCats) {
            super.onPostExecute(sellerCats);

            if (sellerCats != null) {
                mSellerCats = sellerCats;
                // The first level shown is the categories with parent id 0.
                mData = getData(0L);
                String[] from = new String[] {KEY_NAME};
                int[] to = new int[] {R.id.title};

                mAdapter = new SimpleAdapter(mContext, mData, R.layout.vlist, from, to);

                setListAdapter(mAdapter);
            } else {
                Toast.makeText(getApplicationContext(), R.string.category_error_nick_notexist,
                        Toast.LENGTH_SHORT).show();
                // On failure the screen closes right after the toast.
                finish();
            }
        }

    }

}
