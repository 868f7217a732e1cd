/*
 * Serializable contact used in search lists, built on SearchEntity. A contact owns a lazily
 * created list of child ContactEntity objects, one per phone number, and getPhoneList copies the
 * parent's name, photo id, pinyin and id onto each child every time it is read. Display name and
 * number fall back from the contact's own fields to the first child's number, and contacts sort by
 * collating their pinyin.
 */
package com.fensaria.chuguotong.vo.entity;

import android.content.ContentUris;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

public class ContactEntity extends SearchEntity implements Serializable {

    /**
     * Starts name, number and pinyin as empty strings, so the TextUtils.isEmpty checks below treat
     * a fresh contact as having none.
     */
    public ContactEntity() {
        localname = "";
        phoneNum = "";
        pinyin = "";
    }

    /**
     * Copies by writing this object to a byte stream and reading it back, so the whole object
     * graph, phone list and inherited state included, must be serializable or an IOException is
     * thrown.
     */
    public ContactEntity deepClone() throws IOException, OptionalDataException, ClassNotFoundException {
        // 将对象写到流里
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo = new ObjectOutputStream(bo);
        oo.writeObject(this);
        // 从流里读出来
        ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
        ObjectInputStream oi = new ObjectInputStream(bi);
        return (ContactEntity) (oi.readObject());
    }

    public void addPhone(ContactEntity entity) {
        if (phoneList == null) {
            phoneList = new ArrayList<ContactEntity>();
        }
        phoneList.add(entity);
    }

    /**
     * Wraps the number in a new child entry holding only the number and its type; the shared
     * fields are filled in later by getPhoneList.
     */
    public void addPhone(String phone, int numberType) {
        ContactEntity contact = new ContactEntity();
        contact.setPhoneNum(phone);
        contact.setNumberType(numberType);
        if (phoneList == null) {
            phoneList = new ArrayList<ContactEntity>();
        }
        phoneList.add(contact);
    }

    private long photoId;

    private List<ContactEntity> phoneList;

    private int numberType;

    private static final String FORMAT = "^[a-z,A-Z].*$";

    /**
     * Upper-cases the first pinyin character and returns it when FORMAT matches, else '#': "zhang"
     * gives 'Z', while "1abc" or an empty pinyin gives '#'.
     */
    public char getFirstLetter() {
        if (!TextUtils.isEmpty(getPinyin())) {
            String firstWords = String.valueOf(getPinyin().charAt(0)).toUpperCase();
            if (firstWords.matches(FORMAT)) {
                return firstWords.charAt(0);
            }
        }
        return '#';
    }

    public long getPhotoId() {
    
        return photoId;
    }

    public void setPhotoId(long photoId) {
    
        this.photoId = photoId;
    }

    public List<ContactEntity> getPhoneList() {
        for (int i = 0; phoneList != null && i < phoneList.size(); i++) {
            ContactEntity p = phoneList.get(i);
            p.setLocalname(getLocalname());
            p.setPhotoId(getPhotoId());
            p.setPinyin(getPinyin());
            p.setId(getId());
        }
        return phoneList;
    }

    public void setPhoneList(List<ContactEntity> phoneList) {
    
        this.phoneList = phoneList;
    }

    @Override
    public String getPhotoUri() {
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, photoId).toString();
    }

    public void setNumberType(int numberType) {
    
        this.numberType = numberType;
    }

    public int getNumberType() {
    
        return numberType;
    }

    @Override
    public String getDisplayName() {
        // Uses the local name if set, else this contact's own number, else the first child's
        // number, else "".
        return (TextUtils.isEmpty(getLocalname()) ? //
                ((TextUtils.isEmpty(getPhoneNum()) ? //
                        ((getPhoneList() == null || getPhoneList().isEmpty()) ? //
                                "" //
                                : getPhoneList().get(0).getPhoneNum()) //
                        : getPhoneNum())) //
                : getLocalname());
    }

    public String getDisplayPhoneNumber() {
        return (TextUtils.isEmpty(getPhoneNum()) ? //
                ((getPhoneList() == null || getPhoneList().isEmpty()) ? //
                        "" //
                        : getPhoneList().get(0).getPhoneNum()) //
                : getPhoneNum());

    }

    @Override
    public int compareTo(Object another) {
        // Collator.getInstance follows the device's default locale, so pinyin order follows that
        // locale's rules.
        Collator instance = Collator.getInstance();
        return instance.getCollationKey(this.getPinyin()).compareTo( //
                instance.getCollationKey(((ContactEntity) another).getPinyin()));
    }

}
