/*
 * Parcelable call-log entry for passing between Android components and for sorting by date. It
 * holds the call's ids, duration, time, type, number, name and a free flag, with int constants
 * that give calltype and isFree their meaning. Equality and ordering both look only at the date
 * string, and only five fields travel through a Parcel.
 */
package com.fensaria.chuguotong.vo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CallLogEntity implements Parcelable, Comparable<CallLogEntity> {

	public CallLogEntity() {
	}

	public CallLogEntity(int _id, String contactid, List<String> ids, String duration, String date, int contacttype,
			int calltype, String phonenum, String displayname, String sortnum, int isFree) {
		this._id = _id;
		this.contactid = contactid;
		this.ids = ids;
		this.duration = duration;
		this.date = date;
		this.calltype = calltype;
		this.phonenum = phonenum;
		this.displayname = displayname;
		this.isFree = isFree;
	}

	private int _id;

	private String contactid;

	private List<String> ids;

	private String duration;// 总时长

	private String date;// 呼叫时间

	private int calltype; // 呼叫类型

	private String phonenum;// 电话号码

	private String displayname;// 对方名称

	private int isFree; // 是否是免费呼叫

	// 0 计费 1是免费
	public static final int CALL_TYPE_NOT_FREE = 0;

	private int isNew;

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	/**
	 * CALL_TYPE_FREE and CALL_TYPE_IN are both 1 but apply to different fields: CALL_TYPE_FREE to
	 * isFree, the IN, OUT and MISSED constants to calltype.
	 */
	public static final int CALL_TYPE_FREE = 1;
	// 拨入
	public static final int CALL_TYPE_IN = 1;
	// 拨出
	public static final int CALL_TYPE_OUT = 2;
	// 未接
	public static final int CALL_TYPE_MISSED = 3;

	public String getContactid() {
		return contactid;
	}

	public void setContactid(String contactid) {
		this.contactid = contactid;
	}

	public List<String> getIds() {
		return ids;
	}

	public void setIds(List<String> ids) {
		this.ids = ids;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getCalltype() {
		return calltype;
	}

	public void setCalltype(int calltype) {
		this.calltype = calltype;
	}

	public String getPhoneNumber() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public int getIsFree() {
		return isFree;
	}

	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}

	public static int getCallTypeMissed() {
		return CALL_TYPE_MISSED;
	}

	public static int getCallTypeIn() {
		return CALL_TYPE_IN;
	}

	public static int getCallTypeOut() {
		return CALL_TYPE_OUT;
	}

	@Override
	public String toString() {
		return "CallLogEntry [_id=" + _id + ", contactid=" + contactid + ", ids=" + ids + ", duration=" + duration
				+ ", date=" + date + ", contacttype=" + ", calltype=" + calltype + ", phonenum=" + phonenum
				+ ", displayname=" + displayname + ", sortnum=" + ", isFree=" + isFree + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// Two entries of this class are equal whenever their date strings match, whatever their
		// numbers or types.
		if (o == null || this == null || getClass() != o.getClass()) {
			return false;
		}
		return ((CallLogEntity) o).getDate().equals(getDate());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here, duration, date, calltype, phonenum, displayname, must match the
		// reads in the Parcel constructor; the other fields are not written, so a copy rebuilt
		// from a Parcel has _id, isFree and isNew at 0 and null ids and contactid.
		dest.writeString(duration);
		dest.writeString(date);
		dest.writeInt(calltype);
		dest.writeString(phonenum);
		dest.writeString(displayname);
	}

	/**
	 * Android looks up this static field to rebuild instances; createFromParcel hands the Parcel
	 * to the Parcel constructor.
	 */
	public static final Parcelable.Creator<CallLogEntity> CREATOR = new Parcelable.Creator<CallLogEntity>() {

		@Override
		public CallLogEntity[] newArray(int size) {
			return new CallLogEntity[size];
		}

		@Override
		public CallLogEntity createFromParcel(Parcel source) {
			return new CallLogEntity(source);
		}
	};

	public CallLogEntity(Parcel in) {
		duration = in.readString();
		date = in.readString();
		calltype = in.readInt();
		phonenum = in.readString();
		displayname = in.readString();
	}

	@Override
	public int compareTo(CallLogEntity another) {
		// Compares the other date to this one, so sorting puts the newest first: with "08:00" here
		// and "09:00" there the result is positive and this entry sorts after. Plain string
		// comparison follows time order only for fixed-width, zero-padded dates.
		return another.date.compareTo(date);
	}

}
