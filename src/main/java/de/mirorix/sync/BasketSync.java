/*
 * Adapts the generic ContentSync handler to baskets stored in the basket content provider: it
 * supplies the provider URI and basket column set, and extends the base conversions between rows
 * and items. toValues and readItem delegate to basketToValues and readBasket, which first call the
 * superclass versions and then add the basket's content id strings.
 */
package de.mirorix.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 *
 * Class for performing synchronization with the webserver for current basket contents.
 *
 */
public class BasketSync extends ContentSync {

    /**
     * Creates a new basket sync handler.
     *
     * @param context The context of this application.
     */
    public BasketSync(Context context) {
        super(context);
    }

    @Override
    protected String getContentUri() {
        return "content://de.mirorix.alpregio.Murtal.basketcontentprovider/basket";
    }

    @Override
    protected String[] getColumns() {
        return ColumnSets.BasketColumns.COLUMNS;
    }

    @Override
    protected SyncItem createItem() {
        return createBasket();
    }

    /**
     * Factory hook reached through createItem; subclasses can override it to supply their own
     * Basket type.
     */
    protected Basket createBasket() {
        return new Basket();
    }

    @Override
    protected ContentValues toValues(SyncItem item) {
        return basketToValues((Basket) item);
    }

    @Override
    protected SyncItem readItem(Cursor cursor) {
        return readBasket(cursor);
    }

    /**
     * Only content_ids is added on top of the base values; the new and removed id lists read in
     * readBasket are not written here.
     */
    protected ContentValues basketToValues(Basket basket) {
        ContentValues values = super.toValues(basket);
        values.put("content_ids", basket.getContentIds());
        return values;
    }

    protected Basket readBasket(Cursor cur) {
        Basket basket = (Basket) super.readItem(cur);
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the
        // cursor's projection must contain all three id columns.
        String contentIds = cur.getString(cur.getColumnIndexOrThrow("content_ids"));
        String newContentIds = cur.getString(cur.getColumnIndexOrThrow("new_content_ids"));
        String removedContentIds = cur.getString(cur.getColumnIndexOrThrow("removed_content_ids"));
        basket.setContentIds(contentIds);
        basket.setNewContentIds(newContentIds);
        basket.setRemovedContentIds(removedContentIds);
        return basket;
    }

}
