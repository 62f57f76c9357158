package com.drabevik.expensemanager.db;

import android.content.Context;
import android.util.Log;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.category.data.Category;
import com.drabevik.expensemanager.currency.data.CurrencyInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * utility class for db operations.
 */
public class DbUtilities {

    private static final String TAG = "DbUtilities";

    /**
     * once creating the table is over, then populate the currency
     * sqlite table with all the currencies.
     *
     * @return boolean status of currencies population.
     */
    public static boolean populateCurrencies(Context context) {

        // Needs DbManager.initialize to have run, because the currency adapter is not reopened on
        // access. Otherwise the first add throws and false is returned.
        InputStream currencyJsonStream = context.getResources()
                .openRawResource( R.raw.currencies );
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        int ctr;
        try {
            // Copies the raw resource one byte at a time until read() returns -1. The whole file
            // is in memory before parsing starts.
            ctr = currencyJsonStream.read();
            while ( ctr != -1 ) {
                bout.write( ctr );
                ctr = currencyJsonStream.read();
            }
            currencyJsonStream.close();
        }
        catch ( IOException ioEx ) {
            Log.e( TAG, "failed to load currencies.json file " + ioEx.getMessage() );
            return false;
        }

        try {
            // now get the currency table and add all this information
            // to the db table.
            CurrencyDbAdapter cda = DbManager.instance().getCurrencyAdapter();
            // Decoded with the platform default charset.
            String jsonString = bout.toString();
            JSONObject jsonRootObject = new JSONObject( jsonString );
            // The resource must be an object holding "currencyList", an array of objects with
            // string fields name, code and symbol. A missing key throws and returns false.
            JSONArray jArray = jsonRootObject.getJSONArray( "currencyList" );

            CurrencyInfo currencyInfo;

            // add each entry of the json array to the table
            for( int ctr2 = 0; ctr2 < jArray.length(); ctr2++ ) {
                String currencyName = jArray.getJSONObject(ctr2).getString("name");
                String currencyCode = jArray.getJSONObject(ctr2).getString("code");
                String currencySymbol = jArray.getJSONObject(ctr2).getString("symbol");

                currencyInfo = new CurrencyInfo( currencyName, currencyCode , currencySymbol );
                // Rows added before a failure stay in the table; nothing here removes them.
                cda.add( currencyInfo );
            }

            // An empty array returns true without adding any rows.
            return true;
        }
        catch ( Exception ex ) {
            Log.e( TAG, "failed to populate currency table. " + "Error: " + ex.getMessage() );
        }

        return false;
    }

    /**
     * the categories in the Expense Manager are in a json file.
     * read that file and populate default categories initially.
     */
    public static boolean populateDefaultCategories( Context context ) {

        InputStream categoriesJsonStream = context.getResources()
                .openRawResource( R.raw.categories );
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        int ctr;
        try {
            ctr = categoriesJsonStream.read();
            while ( ctr != -1 ) {
                bout.write( ctr );
                ctr = categoriesJsonStream.read();
            }
            categoriesJsonStream.close();
        }
        catch ( IOException ioEx ) {
            Log.e( TAG, "failed to load categories.json file " + ioEx.getMessage() );
            return false;
        }

        try {
            // now get the categories table and add all this information
            // to the db table.
            CategoriesDbAdapter  cda = DbManager.instance().getCategoriesAdapter();
            String jsonString = bout.toString();
            JSONObject jsonRootObject = new JSONObject( jsonString );
            // The resource must be an object holding "categoryList", an array of objects with
            // name, desc, tag and color.
            JSONArray jArray = jsonRootObject.getJSONArray( "categoryList" );

            Category category;

            // add each entry of the json array to the table
            for ( int ctr2 = 0; ctr2 < jArray.length(); ctr2++ ) {
                String categoryName = jArray.getJSONObject(ctr2).getString("name");
                String categoryDesc = jArray.getJSONObject(ctr2).getString("desc");
                String categoryTag = jArray.getJSONObject(ctr2).getString("tag");
                // Color must be readable as an int, otherwise a JSONException ends the load with
                // false.
                int categoryColor = jArray.getJSONObject(ctr2).getInt("color");

                category = new Category( categoryName, categoryDesc, categoryTag, categoryColor );
                cda.add( category );
            }

            return true;
        }
        catch ( Exception ex ) {
            Log.e( TAG, "failed to populate currency table. " + "Error: " + ex.getMessage() );
        }

        return false;
    }
}
