/*
 * Loads holiday lists from the server and indexes them by date. HolidayList.call_getHolidays posts
 * a "getHolidays" request carrying a token and a query type. Its response handler copies the
 * parsed fields into the list before the caller's callback runs. HodidaySetting wraps two such
 * lists: team holidays use query type 0 and global holidays use query type 1. After each load it
 * rebuilds the matching map, keyed by DateHelper.toHash of each holiday's Time. The static
 * mHolidaySetting is the shared instance that holds both lists and maps.
 */
package com.sydavia.teamoa.data;

import com.sydavia.teamoa.util.HttpPostUtil;
import com.sydavia.teamoa.util.IDispatcher;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class Holiday {
    public Date Time = null;
    public String Reason = "";

    /**
     * Both maps stay empty until their first load completes, because they are filled only inside
     * the load callbacks.
     */
    public static HodidaySetting mHolidaySetting = new HodidaySetting();

    public static class HodidaySetting {
        public HashMap<Integer, Holiday> TEAM_HOLIDAY = new HashMap<Integer, Holiday>();
        public HashMap<Integer, Holiday> GLOBAL_HOLIDAY = new HashMap<Integer, Holiday>();

        public HolidayList mGlobalHoliday = new HolidayList();
        public HolidayList mTeamHoliday = new HolidayList();

        /**
         * Keys each holiday by DateHelper.toHash of its Time, so a later holiday with the same
         * hash replaces an earlier one. The map is emptied first, so it holds exactly the list
         * just loaded.
         */
        private void OnSettingUpHolidayMap(HashMap<Integer, Holiday> _map, HolidayList _holidays) {
            _map.clear();
            for (int i = 0; i < _holidays.Holidays.size(); ++i) {
                Holiday _hday = _holidays.Holidays.get(i);
                int HashValue = DateHelper.toHash(_hday.Time);
                _map.put(HashValue, _hday);
            }
        }


        /**
         * The map is rebuilt before the caller's callback runs, so the callback already sees
         * TEAM_HOLIDAY refreshed. On an error response the list keeps its previous contents, so
         * the map is rebuilt from those old holidays.
         */
        public void getTeamHolidays(String _EchoToken, final IDispatcher _callback) {
            mTeamHoliday.call_getHolidays(_EchoToken, 0, new IDispatcher(ShadingApp.Dispatcher) {
                @Override
                public void OnAction(Object _arg) {
                    OnSettingUpHolidayMap(TEAM_HOLIDAY, mTeamHoliday);
                    if (_callback != null)
                        _callback.Invoke(_arg);
                }
            });
        }

        /**
         * Follows the same order as getTeamHolidays: GLOBAL_HOLIDAY is refilled from
         * mGlobalHoliday first, and only then is the caller told.
         */
        public void getGlobalHolidays(String _EchoToken, final IDispatcher _callback) {
            mGlobalHoliday.call_getHolidays(_EchoToken, 1, new IDispatcher(ShadingApp.Dispatcher) {
                @Override
                public void OnAction(Object _arg) {
                    OnSettingUpHolidayMap(GLOBAL_HOLIDAY, mGlobalHoliday);
                    if (_callback != null)
                        _callback.Invoke(_arg);
                }
            });
        }
    }

    public static class HolidayList {
        public int QueryType = 0;
        public int ListType = 0;
        public int Year = 2015;
        public String TeamID = "";
        public ArrayList<Holiday> Holidays = new ArrayList<Holiday>();

        // Query
        public void call_getTeamHolidays(String _EchoToken, IDispatcher _callback) {
            call_getHolidays(_EchoToken, 0, _callback);
        }

        public void call_getGlobalHolidays(String _EchoToken, IDispatcher _callback) {
            call_getHolidays(_EchoToken, 1, _callback);
        }

        public void call_getHolidays(String _EchoToken, int QueryType, final IDispatcher _callback) {
            try {
                JSONObject _params = new JSONObject();
                _params.put("EchoToken", _EchoToken);
                _params.put("QueryType", QueryType);
                HttpPostUtil.Instance.Invoke("getHolidays", _params.toString(), new IDispatcher(ShadingApp.Dispatcher) {
                    @Override
                    public void OnAction(Object _arg) {
                        // The response is parsed first, so the caller's callback reads the updated
                        // fields. The raw response string is then passed to the callback
                        // unchanged.
                        Respone_getHolidays((String) _arg);
                        if (_callback != null)
                            _callback.Invoke(_arg);
                    }
                });
            } catch (Exception _e) {

            }

        }

        /**
         * If CheckHttpResult reports a nonzero result, all fields keep their old values and the
         * error message is returned. On success, all five fields are replaced from the parsed
         * body, and Holidays is set to the newly parsed list. An exception is printed and leads to
         * a null return, the same as success.
         */
        private String Respone_getHolidays(String _respone) {
            String _error = null;
            try {
                DataHelper.HttpPostError _httpError = DataHelper.CheckHttpResult(_respone);
                if (_httpError.result != 0) {
                    _error = _httpError.msg;
                } else {
                    Gson _gson = DataHelper.GetDeserializeGson();
                    HolidayList _list = _gson.fromJson(_respone, HolidayList.class);
                    QueryType = _list.QueryType;
                    ListType = _list.ListType;
                    Year = _list.Year;
                    TeamID = _list.TeamID;
                    Holidays = _list.Holidays;
                }
            } catch (Exception _e) {
                _e.printStackTrace();
            }
            return _error;
        }
    }
}
