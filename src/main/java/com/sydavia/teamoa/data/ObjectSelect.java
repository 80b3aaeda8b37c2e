/*
 * Supports member pickers. MemeberItem pairs a UserInfo with a selection flag and a status.
 * SelectedMemeber converts between those items, UserInfo lists and plain id lists, and sets Count
 * to the number of ids collected. Every helper walks its input in order, so ids come out in input
 * order and duplicates are kept.
 */
package com.sydavia.teamoa.data;

import java.util.ArrayList;

public class ObjectSelect {
    public static class MemeberItem {
        public UserInfo mUserInfo = null;
        public boolean mItemSelect = false;
        public int mStatus = 0;

        /**
         * Does a linear search by id and returns the first match, or null if none matches. Every
         * item must have a non-null mUserInfo, because its _id is read without a check.
         */
        static public MemeberItem find(String _id, ArrayList<MemeberItem> Memebers) {
            for (int i = 0; i < Memebers.size(); ++i) {
                MemeberItem item = Memebers.get(i);
                UserInfo _info = item.mUserInfo;
                if (_info._id.equals(_id)) {
                    return item;
                }
            }
            return null;
        }
    }

    public static class SelectedMemeber {
        public ArrayList<String> MemeberIds = new ArrayList<String>();
        public int Count = 0;

        /**
         * Keeps only selected items. For example, three items with only the middle one selected
         * give MemeberIds holding that one id and Count 1.
         */
        public static SelectedMemeber fromMemeberItems(ArrayList<MemeberItem> _list) {
            SelectedMemeber _instance = new SelectedMemeber();
            for (int i = 0; i < _list.size(); ++i) {
                MemeberItem _item = _list.get(i);
                if (_item.mItemSelect) {
                    _instance.MemeberIds.add(_item.mUserInfo._id);
                }
            }
            _instance.Count = _instance.MemeberIds.size();
            return _instance;
        }

        public static SelectedMemeber fromUserList(ArrayList<UserInfo> _list) {
            SelectedMemeber _instance = new SelectedMemeber();
            for (int i = 0; i < _list.size(); ++i) {
                UserInfo _item = _list.get(i);
                _instance.MemeberIds.add(_item._id);
            }
            _instance.Count = _instance.MemeberIds.size();
            return _instance;
        }

        /**
         * Resolves each id through TeamInfo.Instance.FindMemeber and adds one entry per id in the
         * same order. Whatever FindMemeber returns is added as is.
         */
        public ArrayList<UserInfo> toUserList() {
            ArrayList<UserInfo> _ret = new ArrayList<UserInfo>();
            for (int i = 0; i < MemeberIds.size(); ++i) {
                String _item = MemeberIds.get(i);
                UserInfo _info = TeamInfo.Instance.FindMemeber(_item);
                _ret.add(_info);
            }
            return _ret;
        }

        public static ArrayList<String> UserIdListFromUserInfo(ArrayList<UserInfo> Memebers) {
            ArrayList<String> _ret = new ArrayList<String>();
            for (int i = 0; i < Memebers.size(); ++i) {
                UserInfo _item = Memebers.get(i);
                _ret.add(_item._id);
            }
            return _ret;
        }

        /**
         * Unlike fromMemeberItems, this takes every item whether or not mItemSelect is set.
         */
        public static ArrayList<String> UserIDListFromItem(ArrayList<MemeberItem> Memebers) {
            ArrayList<String> _ret = new ArrayList<String>();
            for (int i = 0; i < Memebers.size(); ++i) {
                MemeberItem _item = Memebers.get(i);
                _ret.add(_item.mUserInfo._id);
            }
            return _ret;
        }
    }
}
