/*
 * Reads the device's contacts through the contacts content provider into ContactEntity objects,
 * and writes a single contact back through a batch of provider operations. Each query fills a list
 * and a SparseArray that the caller passes in. The array is cleared first and then maps an integer
 * id to an entity, so later rows from the data table can attach phone numbers and names to the
 * right entity. Names are also converted to pinyin with PinyinConverter for search. One read path
 * starts from aggregated contacts, the other from raw contacts filtered by account type through
 * getAccountTypes and buildAccountSelection.
 */
package com.fensaria.chuguotong.core.calllog;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.SparseArray;

import com.fensaria.chuguotong.core.db.repository.CrudRepository;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.vo.entity.ContactEntity;
import com.lanmetec.support.search.utils.PinyinConverter;
import com.lanmetec.support.search.utils.SearchUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactDao implements CrudRepository<ContactEntity> {
    /**
     * The application context is kept rather than the caller's context, so the DAO does not hold
     * on to an activity.
     */
    private Context appContext;

    public ContactDao(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public List<ContactEntity> loadAll(SparseArray<ContactEntity> array) {
        // The caller's array is cleared and refilled, so it must not be shared with another load
        // running at the same time.
        return queryContacts(array);
    }

    private List<ContactEntity> queryContacts(SparseArray<ContactEntity> array) {
        List<ContactEntity> list = new ArrayList<>();
        // Clearing first drops entries from an earlier load, so stale ids cannot receive phones
        // from this one.
        array.clear();
        String[] projection = new String[]{
                "",
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER,
                ContactsContract.Contacts.PHOTO_URI,
                ContactsContract.Contacts.PHOTO_ID,
                ContactsContract.Contacts.STARRED
        };
        // Rows come back ordered by the primary sort key with localized collation, and the list
        // keeps that order.
        String sortOrder = ContactsContract.Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc";
        Cursor c = appContext.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, projection, null, null,
                sortOrder);
        final PinyinConverter converter = PinyinConverter.getInstance(appContext);

        while (c.moveToNext()) {
            ContactEntity o = new ContactEntity();
            o.setId(c.getString(0));
            o.setPhotoId(c.getLong(4));
            String uri = c.getString(3);
            String name = c.getString(1);
            // Pinyin is set only for non-empty names; an entity without a name gets no pinyin
            // value.
            if (!TextUtils.isEmpty(name)) {
                o.setPinyin(converter.convertToPinyin(name, true));
            }
            o.setLocalname(name);
            list.add(o);
            // The first projected column, read as an int, keys the entity; it is the same value
            // stored as the entity's string id.
            array.put(c.getInt(0), o);
        }

        c.close();

        String[] phoneProjection = new String[]{
                "",
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.MIMETYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE
        };
        // Only data rows whose MIME type is the phone item type are returned, so each row here
        // carries one number.
        String phoneWhere = ContactsContract.Data.MIMETYPE + "=?";
        String[] phoneWhereParams = new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
        Cursor phone = appContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                phoneProjection,
                phoneWhere,
                phoneWhereParams,
                "");
        while (phone.moveToNext()) {
            String number = phone.getString(1);
            // Numbers are normalised with SearchUtil.replaceBlank before being stored on the
            // entity.
            number = SearchUtil.replaceBlank(number);
            int contactId = phone.getInt(5);
            int numberType = phone.getInt(7);
            // A phone row is joined to its contact by CONTACT_ID at index 5; numbers whose contact
            // was not returned by the first query are skipped.
            ContactEntity contactEntity = array.get(contactId);
            if (contactEntity != null) {
                contactEntity.addPhone(number, numberType);
            }
        }
        phone.close();
        return list;
    }


    /**
     * 从raw_contacts表中拿联系人id
     * 从data表中拿电话和姓名
     *
     * @param array 哈希表，存放id和联系人表的映射关系
     */
    private List<ContactEntity> queryRawContacts(SparseArray<ContactEntity> array) {
        List<ContactEntity> list = new ArrayList<>();
        // Unlike queryContacts, this array is keyed by raw contact id, so data rows must be
        // matched by RAW_CONTACT_ID and not by contact id.
        array.clear();
        String[] projection = new String[]{
                ""
        };
        //获取所有不属于手机的电话类型
        String[] accountTypes = getAccountTypes();
        // The same accountTypes array is passed below as selection arguments;
        // buildAccountSelection writes one placeholder per element, so both must come from this
        // one array.
        String selection = buildAccountSelection(accountTypes);

        String sortOrder = "sort_key COLLATE LOCALIZED asc";
        ContentResolver contentResolver = appContext.getContentResolver();
        Cursor c = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, projection, selection, accountTypes, sortOrder);

        // When the raw contact query returns no cursor, the data query is skipped and an empty
        // list is returned.
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    ContactEntity o = new ContactEntity();
                    int contactId = c.getInt(0);
                    o.setId(String.valueOf(contactId));
                    array.put(contactId, o);
                    list.add(o);
                } while (c.moveToNext());
            }
            c.close();

            //从Data表中查找电话号码和姓名

            String[] phoneProjection = new String[]{
                    "",
                    Phone.NUMBER,
                    Phone.DISPLAY_NAME,
                    Phone.PHOTO_ID,
                    Phone.RAW_CONTACT_ID,
                    Phone.CONTACT_ID,
                    Phone.MIMETYPE,
                    Phone.TYPE,
                    StructuredName.DISPLAY_NAME,
                    Phone.MIMETYPE
            };
            StringBuilder builder = new StringBuilder();

            // Selecting both the phone and the structured name MIME types lets one pass over the
            // data table collect numbers and names together.
            builder.append(Data.MIMETYPE).append("=? or ")
                    .append(Data.MIMETYPE).append("=?");

            String phoneWhere = builder.toString();
            String[] phoneWhereParams = new String[]{
                    Phone.CONTENT_ITEM_TYPE,
                    StructuredName.CONTENT_ITEM_TYPE
            };
            Cursor phoneCursor = appContext.getContentResolver().query(Data.CONTENT_URI,
                    phoneProjection,
                    phoneWhere,
                    phoneWhereParams,
                    "");

            if (phoneCursor != null) {
                final PinyinConverter converter = PinyinConverter.getInstance(appContext);
                while (phoneCursor.moveToNext()) {
                    // Index 8 is StructuredName.DISPLAY_NAME and index 9 is the row's MIME type,
                    // which decides below whether the row holds a phone or a name.
                    String name = phoneCursor.getString(8);
                    String type = phoneCursor.getString(9);//该行数据的mimetype
                    String number = phoneCursor.getString(1);
                    number = SearchUtil.replaceBlank(number);
                    int contactId = phoneCursor.getInt(4);//raw_contact_id
                    long photoId = phoneCursor.getLong(5);
                    int numberType = phoneCursor.getInt(7);
                    ContactEntity contactEntity = array.get(contactId);//这里的Key值应为Raw_contract表中的ID,不能以Contacts的ID去查找
                    if (contactEntity != null) {
                        // A phone row becomes a child entity holding the number and its type,
                        // added to its raw contact's entity.
                        if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(type)) {
                            ContactEntity subContact = new ContactEntity();
                            subContact.setPhoneNum(number);
                            subContact.setNumberType(numberType);
                            contactEntity.setPhotoId(photoId);
                            contactEntity.addPhone(subContact);
                        }
                        // A name row with a non-empty name overwrites the local name and
                        // recomputes the pinyin, so the last name row seen for a raw contact wins.
                        if (StructuredName.CONTENT_ITEM_TYPE.equals(type) && !TextUtils.isEmpty(name)) {
                            contactEntity.setLocalname(name);
                            if (!TextUtils.isEmpty(name)) {
                                contactEntity.setPinyin(converter.convertToPinyin(name, true));
                            }
                        }
                    }
                }

                phoneCursor.close();
            }
        }
        return list;
    }

    /**
     * Writes through the repository interface are not carried out here: insert, update and delete
     * each return false and change nothing.
     */
    @Override
    public boolean insert(ContactEntity o) {
        return false;
    }

    @Override
    public boolean update(ContactEntity o) {
        return false;
    }

    @Override
    public boolean delete(ContactEntity o) {
        return false;
    }

    /**
     * Builds one comma-separated string of account types and splits it into the array whose raw
     * contacts queryRawContacts leaves out. The list depends on the device: when isCoolpadDevice
     * is true, one card account type follows the common ones; otherwise a longer list of SIM and
     * card account types is used.
     */
    public String[] getAccountTypes() {
        StringBuffer sb = new StringBuffer();
        sb.append("com.tencent.mm.account,");
        sb.append("com.tencent.mobileqq.account,");
        sb.append("");
        sb.append("cn.com.fetion.accountsync,"); // 飞信
        sb.append("com.android.exchange,");
        sb.append("com.whatsapp,");
        sb.append("");
        if (isCoolpadDevice()) {//酷派的手机需要特殊处理
            sb.append("com.coolpad.card.contacts");
        } else {
            sb.append("com.anddroid.contacts.sim,");
            sb.append("com.card.contacts,");
            sb.append("vnd.sec.contact.sim,");
            sb.append("ztespecial_sim.com,");
            sb.append("");
            sb.append("com.oppo.contacts.sim,");
            sb.append("SIM Account,");
            // 三星的双待手机
            sb.append("vnd.sec.contact.sim2,");
            sb.append("accounttype.hisense.contacts.card,");
            sb.append("com.sonyericsson.adncontacts,");
            sb.append("sprd.com.android.account.sim,");
            sb.append("com.android.contact.sim,");
            sb.append("com.android.contacts.sim,");
            sb.append("com.android.contacts.subsim,");
            sb.append("com.android.sim,");
            sb.append("accounttype.hmct.contacts.card,");// 卡联系人
            sb.append("accounttype.hmct.contacts.card_3g,");
            sb.append("DeviceOnly");
        }
        // String.split drops trailing empty strings, so a trailing comma would not add an empty
        // account type.
        return sb.toString().split(",");
    }

    /**
     * Every selection built here requires the raw contact not to be deleted; each account type
     * adds one "<>?" comparison joined with "and", so an array of n types needs exactly n
     * selection arguments in the same order.
     */
    public static String buildAccountSelection(String[] accounts) {
        StringBuffer sb = new StringBuffer();
        sb.append(RawContacts.DELETED + "=0 AND (");
        sb.append(RawContacts.ACCOUNT_TYPE + " IS NULL ");
        if (accounts != null && accounts.length > 0) {
            sb.append("");
            for (int i = 0; i < accounts.length; i++) {
                if (i != accounts.length - 1) {
                    sb.append(RawContacts.ACCOUNT_TYPE + "<>? and ");
                } else {
                    sb.append(RawContacts.ACCOUNT_TYPE + "<>?");
                }
            }
            sb.append(")");
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * 是否是酷派手机
     */
    public boolean isCoolpadDevice() {
        // The model is lowercased before the substring check, so the match ignores case.
        return getDeviceModel().toLowerCase().contains("coolpad");
    }

    public static String getDeviceModel() {
        // Build.MODEL can be null, so a non-null fallback keeps toLowerCase in isCoolpadDevice
        // from throwing.
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /**
     * 底层使用ContentProvider往联系人表中插入联系人
     *
     * @param name  名称
     * @param phone 联系电话
     * @return 新建联系人的raw_contact_id，失败返回-1
     */
    public long insertContact(String name, String phone) {
        // -1 stays the result when the batch throws or returns no results.
        long newRawContactId = -1;
        // Only when both name and phone are empty does it return without touching the provider;
        // either one is enough to proceed.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(phone)) {
            return -1;
        }

        //在任意的联系人账户上查询是否存在联系人
        String[] projectionData = new String[]{Phone.RAW_CONTACT_ID};
        // Data rows whose data1 column equals the name are looked up across all accounts before
        // the new contact is written.
        Cursor cursor = appContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projectionData, "data1=?", new String[]{String.valueOf(name)}, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int rawContactId = cursor.getInt(0);//raw_contact_id
                //先根据raw_contact_id的值删除 RawContacts表中的联系人
                appContext.getContentResolver().delete(
                        ContactsContract.RawContacts.CONTENT_URI
                                .buildUpon()
                                .appendQueryParameter(
                                        ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                                .build(), "" + rawContactId, null);
            } while (cursor.moveToNext());

            // Logs the name together with the number of matching rows, before the cursor closes.
            Logger.log(this.getClass().getSimpleName(), "" + name + cursor.getCount() + "");
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        // Operation 0 inserts a raw contact with a null account type and name, which keeps it on
        // the device, and disables aggregation so the provider does not merge it into another
        // contact.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
//构造插入联系人的ContentProviderOperation
        operations.add(
                ContentProviderOperation
                        .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(RawContacts.ACCOUNT_TYPE, null)
                        .withValue(RawContacts.ACCOUNT_NAME, null)
                        .withValue(RawContacts.AGGREGATION_MODE,
                                RawContacts.AGGREGATION_MODE_DISABLED)
                        .build());

        // The name row is added only for a non-empty name, while the phone row is always added;
        // both take their raw contact id from operation 0 by back reference, so the raw contact
        // insert must stay at index 0.
        if (!TextUtils.isEmpty(name)) {
//向data表中插入姓名
            operations.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME,
                            name).build());
        }

//向data表中插入电话
        operations.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, phone)
                .build());

        try {
            // applyBatch returns one result per operation in order, so results[0].uri is the new
            // raw contact's URI and parseId extracts its numeric id.
            ContentProviderResult[] results = appContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            if (results != null && results.length > 0) {
                Uri rawContactUri = results[0].uri;
                newRawContactId = ContentUris.parseId(rawContactUri);
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, and the method then returns -1.
            e.printStackTrace();
        }
        return newRawContactId;
    }

    /**
     * 查询号码所属联系人的raw_contact_id，没有返回-1
     */
    public long queryContactId(String name, String number) {
        long id = -1;
        // The number is compared as an exact string against Phone.NUMBER, so a number stored in
        // another format finds no row.
        Cursor cursor = appContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{Phone.RAW_CONTACT_ID}, Phone.NUMBER + "=?", new String[]{number}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first matching row is used; with no sort order given, which raw contact
                // comes first is not defined when several share the number.
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        // -1 means no matching row or no cursor.
        return id;
    }
}
