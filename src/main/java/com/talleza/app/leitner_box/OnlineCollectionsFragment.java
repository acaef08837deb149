/*
 * Shows shared word collections from the app's web API through Retrofit. fetchCollections loads
 * server-grouped lists, and each group is shown as a title row followed by its collections in one
 * flat adapter. A search submit replaces that content with search results, and tapping a row opens
 * SharedCollectionActivity with that row's uuid. setLoading swaps the list and a loading indicator
 * around the search call. The empty-view text is attached only after a successful search and
 * detached while the query text changes.
 */
package com.talleza.app.leitner_box;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talleza.app.leitner_box.activity.SharedCollectionActivity;
import com.talleza.app.leitner_box.core.PermissionUtils;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.dictionary.Term;
import com.talleza.app.leitner_box.dictionary.sync.CollectionDetail;
import com.talleza.app.leitner_box.dictionary.sync.CollectionList;
import com.talleza.app.leitner_box.dictionary.sync.CollectionSummary;
import com.talleza.app.leitner_box.util.web.ApiClient;
import com.talleza.app.leitner_box.util.web.ConnectivityInterceptor;
import com.talleza.app.leitner_box.util.web.ErrorMessages;
import com.talleza.app.leitner_box.util.web.LitemanApi;
import com.talleza.app.leitner_box.view.adapter.OnlineCollectionAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineCollectionsFragment extends Fragment
{

    private OnlineCollectionAdapter collectionAdapter;
    private AVLoadingIndicatorView loadingIndicator;
    private SearchView searchView;
    private TextView emptyView;
    private ListView listView;

    public OnlineCollectionsFragment() {
        // Required empty public constructor
    }

    private Context getMyContext() {
        Context context;
        if (isAdded() && getActivity() != null) {
            context = getActivity();
        } else context = G.appContext;
        return context;
    }

    //region Download util methods
    private void fetchCollections()
    {
        // Builds a new API proxy on every call.
        LitemanApi litemanApi = ApiClient.getRetrofit().create(LitemanApi.class);

        Call<List<CollectionList>> call = litemanApi.getCollectionLists();

        call.enqueue(new Callback<List<CollectionList>>()
        {

            @Override
            public void onResponse(Call<List<CollectionList>> call,
                                   Response<List<CollectionList>> response)
            {
                if (response.isSuccessful())
                {
                    // The adapter is cleared before the null-body check, so a successful response
                    // with no body leaves the list empty.
                    collectionAdapter.clear();
                    List<CollectionList> collectionLists = response.body();
                    if (collectionLists == null)
                        return;
                    for (CollectionList list : collectionLists)
                    {
                        // Title rows are Terms built from the group title alone. For two groups
                        // holding 2 and 3 collections, the adapter ends up with 7 rows: title, 2
                        // collections, title, 3 collections.
                        Term listTitle = new Term(list.getListTitle());
                        collectionAdapter.add(listTitle);
                        for (CollectionSummary collection : list.getCollections())
                        {
                            Term term = new Term(collection.getUuid(),
                                    collection.getCollectionName(),
                                    collection.getCardsNumber(),
                                    collection.getRating());
                            collectionAdapter.add(term);
                        }
                    }
                }
            }

            // A failed fetch changes nothing. The list stays empty, so the next time the tab
            // becomes visible, setUserVisibleHint fetches again.
            @Override
            public void onFailure(Call<List<CollectionList>> call, Throwable t)
            {
            }
        });
    }

    private void searchCollections(String collectionName)
    {
        // The indicator is turned off in both onResponse and onFailure, so every path out of the
        // call restores the list.
        setLoading(true);
        LitemanApi litemanApi = ApiClient.getRetrofit().create(LitemanApi.class);
        Call<List<CollectionDetail>> call = litemanApi.searchCollections(collectionName);
        call.enqueue(new Callback<List<CollectionDetail>>()
        {
            @Override
            public void onResponse(Call<List<CollectionDetail>> call,
                                   Response<List<CollectionDetail>> response)
            {
                setLoading(false);
                if (response.isSuccessful())
                {
                    collectionAdapter.clear();
                    // The empty view is attached only here, so the empty message appears only
                    // after a search that returned no results, not before the first load.
                    listView.setEmptyView(emptyView);
                    List<CollectionDetail> results = response.body();

                    // Search results are flat: they have no title rows and replace any grouped
                    // lists shown before.
                    for (int i = 0; i < results.size(); i++)
                    {
                        CollectionDetail collection = results.get(i);
                        Term term = new Term(collection.getUuid(),
                                collection.getCollectionName(),
                                collection.getCardsNumber(),
                                collection.getRating());
                        collectionAdapter.add(term);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<CollectionDetail>> call, Throwable t)
            {
                setLoading(false);
                // Lost connectivity is reported with message code 0, and any other failure with
                // code 1103.
                if (t instanceof ConnectivityInterceptor.NoConnectivityException)
                    Toaster.showLongToast(getMyContext(),
                            ErrorMessages.getDownloadErrorMessage(0));
                else Toaster.showLongToast(getMyContext(),
                        ErrorMessages.getDownloadErrorMessage(1103));
            }
        });
    }
    //endregion

    //region View methods
    private void openCollection(AdapterView<?> adapterView, View view, int position, long l) {
        Intent intent = new Intent(getMyContext(), SharedCollectionActivity.class);
        // The position indexes the adapter directly, so it covers title rows as well as
        // collections.
        intent.putExtra("COLLECTION_UUID", collectionAdapter.getItem(position).getUuid());
        startActivity(intent);
    }

    private void expandSearch(View v) {
        searchView.setIconified(false);
    }

    private void setLoading(boolean status)
    {
        loadingIndicator.setVisibility(status ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the list's space in the layout while the indicator
        // shows.
        listView.setVisibility(status ? View.INVISIBLE : View.VISIBLE);
    }
    //endregion

    //region Overridden methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_download_litf, container, false);
        searchView = rootView.findViewById(R.id.search_view);
        loadingIndicator = rootView.findViewById(R.id.loading_indicator);
        emptyView = rootView.findViewById(R.id.txtEmpty);
        listView = rootView.findViewById(R.id.listView_shared_litf);
        /*
         * a list to hold the Term objects of the collections
         */
        ArrayList<Term> decks = new ArrayList<>();
        /*
         * Create an adapter to be responsible for populating listView_shared_litf
         * with data from the previous array list
         */
        collectionAdapter = new OnlineCollectionAdapter(getMyContext(), decks);

        /*
         * Attach the adapter to listView_shared_litf
         * to display the list of collections.
         */
        listView.setAdapter(collectionAdapter);

        // A tap on the collapsed search icon opens the text field at once.
        searchView.setOnClickListener((view -> expandSearch(view)));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String s)
            {
                // Submitting the same query again sends a new request; results are never cached.
                searchCollections(s);
                searchView.clearFocus();
                // Returning false leaves the submit to the SearchView's default handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s)
            {
                // Detaching the empty view while typing hides the no-results message left by a
                // previous search.
                listView.setEmptyView(null);
                return false;
            }
        });

        listView.setOnItemClickListener(((adapterView, view, i, l) ->
                openCollection(adapterView, view, i, l)));
        return rootView;
    }

    // Fetches the collection lists when the flag is set and nothing is listed yet
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before onCreateView has built the adapter, hence the null check; the
        // next visible hint after that does the fetch.
        if (isVisibleToUser && collectionAdapter != null && collectionAdapter.getCount() == 0)
            fetchCollections();
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    //endregion
}
