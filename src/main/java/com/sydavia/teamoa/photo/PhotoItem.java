/*
 * Turns a list of Photo records into rows for a photo list. Each photo becomes a PhotoPicItem, and
 * fromPhotoData also puts a PhotoDateItem before each run of photos from the same calendar day.
 * Both builders walk the input from its last element to its first, so the output comes in reverse
 * input order. Each picture row keeps its original input position in index, and compareTo sorts on
 * that value. getType and getTypeCount describe the two row kinds to a list that mixes them.
 */
package com.sydavia.teamoa.photo;

import android.util.Log;

import com.sydavia.teamoa.data.Photo;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public abstract class PhotoItem {
    public static final int TYPE_PIC = 0;
    public static final int TYPE_DATE = 1;
	
    public abstract int getType();
    
    
    /**
     * Equals the number of distinct values getType can return, TYPE_PIC and TYPE_DATE.
     */
    public static int getTypeCount()
    {
    	return 2;
    }
    
    /**
     * Applies the same per-photo mapping as fromPhotoData but adds no date rows; a null list
     * yields an empty list.
     */
    public static  List<PhotoItem> fromPhotoDataWithoutSeperator(List<Photo> list)
    {
        final List<PhotoItem> data = new ArrayList<PhotoItem>();
        
        if( list != null )
        {
        	Calendar lastDate  = Calendar.getInstance();
        	lastDate.set(Calendar.YEAR, 1900);
        	
        	// Walking backwards reverses the order: input [A,B,C] gives [C,B,A] with index values
        	// 2, 1, 0.
        	for(int i=list.size()-1;i>=0;--i)
        	{
        		Photo picData = list.get(i);
        		Calendar picCal = new GregorianCalendar();
        		picCal.setTime(picData.Time);
        		
        		PhotoPicItem pn = new PhotoPicItem();
                pn.url_blur = picData.GetThumnial();
                pn.url_clear = picData.FullUrl;
                pn.photo_id = picData._id;
                pn.Owner = picData.Owner;
                
                pn.index = i;
                pn.date = picCal;
                data.add(pn);

            }
        }
        
        return data;
    }
    
    public static List<PhotoItem> fromPhotoData(List<Photo> list) {
        final List<PhotoItem> data = new ArrayList<PhotoItem>();

        if( list != null )
        {
            // Setting the year to 1900 makes the first comparison differ for any present-day photo
            // time, so a non-empty result normally opens with a date row.
            Calendar lastDate  = Calendar.getInstance();
            lastDate.set(Calendar.YEAR, 1900);

            for(int i=list.size()-1;i>=0;--i)
            {

                Photo picData = list.get(i);
                Calendar picCal = new GregorianCalendar();
                picCal.setTime(picData.Time);

                // insert a date separator whenever the day changes
                if( lastDate.get(Calendar.YEAR) != picCal.get(Calendar.YEAR) || lastDate.get(Calendar.DAY_OF_YEAR) != picCal.get(Calendar.DAY_OF_YEAR) )
                {
                    // Example: after reversal, photos from day 5, day 5 and day 6 give [date5,
                    // pic, pic, date6, pic].
                    PhotoDateItem pn = new PhotoDateItem();
                    pn.date = picCal;
                    // lastDate now points to the same Calendar object that both new rows hold.
                    lastDate = picCal;
                    data.add(pn);
                }
                PhotoPicItem pn = new PhotoPicItem();
                pn.url_blur = picData.GetThumnial();
                pn.url_clear = picData.FullUrl;
                pn.photo_id = picData._id;
                pn.Owner = picData.Owner;

                Log.d("test"," url:"+ pn.url_blur+" "+ pn.url_clear);
                // index is the position in the input list, not in the returned list, which holds
                // extra date rows.
                pn.index = i;
                pn.date = picCal;
                data.add(pn);

            }
        }

        return data;
    }
    /**
     * Separator row; date holds the day that the following picture rows belong to.
     */
    public static class PhotoDateItem extends PhotoItem {

        public PhotoDateItem()
        {

        }
        Calendar date;

        @Override
        public int getType() {
            return TYPE_DATE;
        }
    }
    public static class PhotoPicItem extends PhotoItem implements Comparable<PhotoPicItem>{
        public String photo_id;
        public String url_blur;
        public String url_clear;
        public String Owner= "";
        public int index;
        public boolean isSelect = false;
        public Calendar date;


        public PhotoPicItem()
        {

        }
        @Override
        public int getType() {
            return TYPE_PIC;
        }
		/**
		 * Orders by input index, and a null argument counts as equal; for the non-negative indices
		 * set by the builders, the subtraction cannot overflow.
		 */
		@Override
		public int compareTo(PhotoPicItem o) {
			if( o != null )
				return this.index-o.index;
			return 0;
		}


		/**
		 * A team manager may delete any photo; any other user may delete a photo only when Owner
		 * equals the logged-in user's id.
		 */
		public boolean canDelete() {
            if(TeamInfo.Instance.IsCurrentUserManager()){
                return true;
            }else {
                return Owner.equals(UserInfo.LoginUserId());
            }
		}

    }


}
