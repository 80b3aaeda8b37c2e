/*
 * Holds one team's statistics as received from the server, plus per-member breakdowns derived
 * locally. queryStatits posts the team ID to the "statistics" service, deserializes the reply with
 * Gson into the shared static Instance, then calls Build. Build reads TeamInfo.Instance.Memebers
 * to recount ages, birth-year groups, star signs, marriage, subject, gender and the tenure of
 * members who left, and turns the server-sent averages into label strings. The toList methods hand
 * those counters to callers as float lists in fixed orders, and createSampleData gives a filled
 * instance without any request.
 */
package com.sydavia.teamoa.data;

import com.sydavia.teamoa.util.HttpPostUtil;
import com.sydavia.teamoa.util.IDispatcher;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class TeamStatistics {

	public static class AgeCountSortComparator implements Comparator {

		public int compare(Object lhs, Object rhs) {
			AgeCount a = (AgeCount)lhs;
			AgeCount b = (AgeCount)rhs;
			// Orders ascending by Age; the raw Comparator casts both arguments, so any element
			// that isn't an AgeCount throws ClassCastException.
			return a.Age < b.Age ? -1 : a.Age==b.Age ? 0 : 1;
		}
	}

	/**
	 * One entry of AgeCountList: how many current members have a given whole-year age, with
	 * AgeText being that age as a string, set when AddAge creates the entry.
	 */
	public static class AgeCount
	{
		public int Count = 0;
		public int Age = 0;
		public String AgeText = "0";
	}

	/**
	 * Set by queryStatits when a reply is handled, and set to null when that reply fails or can't
	 * be processed.
	 */
	public static TeamStatistics Instance = null;
	/**
	 * Averages for one group, filled from the server reply; verify turns any NaN average into 0 so
	 * later range tests and displays get a number.
	 */
	public static class BussinessTypeStatis
	{
		public String TypeName = "";
		
		public float AverageAge = 0;
		public float AverageProTime = 0;
		public float AverageOnJobTime = 0;
		public float AverageMemeberCount = 0;
		public float AverageInComing = 0;
		public float AverageInComingPerOne = 0;
		public void verify()
		{
			if(Float.isNaN(AverageAge))
				AverageAge = 0;
			if(Float.isNaN(AverageProTime))
				AverageProTime = 0;
			if(Float.isNaN(AverageOnJobTime))
				AverageOnJobTime = 0;
			if(Float.isNaN(AverageMemeberCount))
				AverageMemeberCount = 0;
			if(Float.isNaN(AverageInComing))
				AverageInComing = 0;
			if(Float.isNaN(AverageInComingPerOne))
				AverageInComingPerOne = 0;
		}
	}
	/**
	 * Any of these three may be null, as BussiTypeStatis1 is in createSampleData, so verify checks
	 * each before use.
	 */
	public BussinessTypeStatis BussiTypeStatis0 = null;
	public BussinessTypeStatis BussiTypeStatis1 = null;
	public BussinessTypeStatis StageStatis = null;
	
	
	
	public Date CalcDate = null;	
	
	/**
	 * These come only from the deserialized reply; Build reads AverageAge, AverageProTime and
	 * AverageOnJobTime to pick labels but never computes them.
	 */
	public float AverageAge = 0;
	public float AverageProTime = 0;
	public float AverageOnJobTime = 0;
	public float AverageInComingPerOne = 0;
	public float MemeberCount = 0;
	
	/**
	 * Replacing NaN with 0 matters because a NaN AverageAge would fail every range test in Build,
	 * while 0 lands in the lowest tier.
	 */
	public void verify()
	{
		if(Float.isNaN(AverageAge))
			AverageAge = 0;
		if(Float.isNaN(AverageProTime))
			AverageProTime = 0;
		if(Float.isNaN(AverageOnJobTime))
			AverageOnJobTime = 0;
		if(Float.isNaN(AverageInComingPerOne))
			AverageInComingPerOne = 0;
		if(Float.isNaN(MemeberCount))
			MemeberCount = 0;
		if(BussiTypeStatis0 != null)
			BussiTypeStatis0.verify();
		if(BussiTypeStatis1 != null)
			BussiTypeStatis1.verify();
		if(StageStatis != null)
			StageStatis.verify();
	}	
	
	/**
	 * Build neither resets nor recounts the professional-time, level and on-job-time counters, so
	 * they keep whatever the server sent.
	 */
	public int CountProTime1 = 0;
	public int CountProTime1to3 = 0;
	public int CountProTime3to5 = 0;
	public int CountProTime5to10 = 0;
	public int CountProTime10 = 0;
	
	
	public int CountLevel0 = 0;
	public int CountLevel1 = 0;
	public int CountLevel2 = 0;
	public int CountLevel3 = 0;
	public int CountLevel4 = 0;
	public int CountLevel5 = 0;	
	public int CountOnJobTime0 = 0;
	public int CountOnJobTime1 = 0;
	public int CountOnJobTime2 = 0;
	public int CountOnJobTime3 = 0;
	public int CountOnJobTime4 = 0;
	public int CountOnJobTime5 = 0;
	
	/**
	 * Birth-year buckets recounted in Build: 0 for 1971 to 1979, 1 for the 1980s, 2 for the 1990s,
	 * 3 for 2000 to 2119, and 4 for anything else, including 1970 itself.
	 */
	public int CountAge0 = 0;
	public int CountAge1 = 0;
	public int CountAge2 = 0;
	public int CountAge3 = 0;
	public int CountAge4 = 0;
	/**
	 * One entry per distinct age; Build sorts it ascending by age after each member.
	 */
	public ArrayList<AgeCount> AgeCountList = new ArrayList<AgeCount>();	
	
	/**
	 * Finds the entry with this exact age by linear scan and increments its Count, creating it
	 * first if absent. A new age goes to index 0 when the list is empty or the age is below the
	 * first entry; otherwise it is greater than the first entry, since an equal one would have
	 * been found, so the loop breaks at i = 0 and inserts at index 1. For example, [20] plus 25
	 * gives [20, 25], and 18 then goes to the front.
	 */
	public void AddAge(int _age)
	{
		AgeCount _count = null;
		int i;
		for(i = 0; i < AgeCountList.size(); i ++)
		{
			if(AgeCountList.get(i).Age == _age)
			{
				_count = AgeCountList.get(i);
				break;
			}
		}
		
		if(_count == null)
		{
			_count = new AgeCount();
			_count.Age = _age;
			_count.AgeText = _age+"";
			
			if(AgeCountList.size() != 0 && _count.Age >= AgeCountList.get(0).Age)
			{
				for(i = 0; i < AgeCountList.size(); i ++)
				{
					AgeCount _a = AgeCountList.get(i);	
					if(_count.Age > _a.Age)
					{
						AgeCountList.add(i+1, _count);
						break;
					}
				}
			}
			else
				AgeCountList.add(0, _count);
		}
		_count.Count ++;		
	}
	
	/**
	 * Filled in Build from DateHelper.getStarSeatIndex, which maps index 0 to Aquarius through
	 * index 11 to Capricorn.
	 */
	public int CountConstellationAquarius = 0;
	public int CountConstellationPisces = 0;
	public int CountConstellationAries = 0;
	public int CountConstellationTaurus = 0;
	public int CountConstellationGemini = 0;
	public int CountConstellationCancer = 0;
	public int CountConstellationLeo = 0;
	public int CountConstellationVirgo = 0;
	public int CountConstellationLibra = 0;
	public int CountConstellationScorpio = 0;
	public int CountConstellationSagittarius = 0;
	public int CountConstellationCapricorn = 0;
	
	/**
	 * Recounted in Build from current members' Gender, Marriage and ArtOrScience codes; a value
	 * other than 0 or 1 is counted in neither field of its pair.
	 */
	public int CountSexMale = 0;
	public int CountSexFeMale = 0;
	public int CountMarriage = 0;
	public int CountUnMarriage = 0;
	public int CountSubject0 = 0;
	public int CountSubject1 = 0;
	
	/**
	 * Default labels. Build replaces StateMemberCount, StateAge, StateProTime and StateOnJobTime
	 * whenever it gets past the null member-list check, but never sets StateInCommingPerOne.
	 */
	public String StateAge = "青春活力";
	public String StateProTime = "资深专家团";
	public String StateOnJobTime = "一股绳";
	public String StateInCommingPerOne = "";
	public String StateMemberCount = "微型团队";
	
	/**
	 * Resets the locally derived counters and empties AgeCountList before counting, so a second
	 * call doesn't double them. It requires TeamInfo.Instance to be non-null, and with a null
	 * member list it returns after the reset, leaving the labels unchanged.
	 */
	public void Build()
	{
		CountAge0 = 0;
		CountAge1 = 0;
		CountAge2 = 0;
		CountAge3 = 0;
		CountAge4 = 0;	
		AgeCountList.clear();
		
		CountConstellationAquarius = 0;
		CountConstellationPisces = 0;
		CountConstellationAries = 0;
		CountConstellationTaurus = 0;
		CountConstellationGemini = 0;
		CountConstellationCancer = 0;
		CountConstellationLeo = 0;
		CountConstellationVirgo = 0;
		CountConstellationLibra = 0;
		CountConstellationScorpio = 0;
		CountConstellationSagittarius = 0;
		CountConstellationCapricorn = 0;
		
		CountSexMale = 0;
		CountSexFeMale = 0;
		CountMarriage = 0;
		CountUnMarriage = 0;
		CountSubject0 = 0;
		CountSubject1 = 0;
		
		Leave_CountOnJobTime0 = 0;
		Leave_CountOnJobTime1 = 0;
		Leave_CountOnJobTime2 = 0;
		Leave_CountOnJobTime3 = 0;
		Leave_CountOnJobTime4 = 0;
		Leave_CountOnJobTime5 = 0;	
		
		verify();
		
		if(TeamInfo.Instance.Memebers == null)
			return;
		int nTeamMemeber = 0;
		for(int i = 0; i < TeamInfo.Instance.Memebers.size(); i ++)
		{
			UserInfo _memeber = TeamInfo.Instance.Memebers.get(i);
			
			// Members with a nonzero IsLeave feed only the leave tenure buckets and are skipped
			// for everything else, including nTeamMemeber.
			if(_memeber.IsLeave != 0)
			{
				if(_memeber.JoinTeamTime != null)
				{
					// Whole years since JoinTeamTime: 0 to 4 each get their own bucket and 5 to
					// 100 share bucket 5, so 7 years goes to Leave_CountOnJobTime5, while negative
					// values count nowhere.
					int _Year = (int) DateHelper.getAge(_memeber.JoinTeamTime);
					if(_Year <= 100)
					{
						if(_Year == 0)
							Leave_CountOnJobTime0 ++;
						else if(_Year == 1)
							Leave_CountOnJobTime1 ++;
						else if(_Year == 2)
							Leave_CountOnJobTime2 ++;
						else if(_Year == 3)
							Leave_CountOnJobTime3 ++;
						else if(_Year == 4)
							Leave_CountOnJobTime4 ++;
						else if(_Year >= 5)
							Leave_CountOnJobTime5 ++;
					}
				}
				continue;
			}
			
			++nTeamMemeber;

			//年龄分布
			int _BirthYear = DateHelper.ToDateDesc(_memeber.BirthDay).Year;
			// The lower bound is strict: a 1970 birth year falls through to CountAge4, as does
			// 2120 or later.
			if(_BirthYear > 1970 && _BirthYear < 1980)
				CountAge0 ++;
			else if(_BirthYear >= 1980 && _BirthYear < 1990)
				CountAge1 ++;
			else if(_BirthYear >= 1990 && _BirthYear < 2000)
				CountAge2 ++;
			else if(_BirthYear >= 2000 && _BirthYear < 2120)
				CountAge3 ++;	
			else CountAge4 ++;

			// Only ages 0 to 99 enter AgeCountList; members outside that range still count in the
			// birth-year buckets.
			int _Age = (int)DateHelper.getAge(_memeber.BirthDay);
			if(_Age < 100 && _Age >= 0)
				AddAge(_Age);	

			// The sort runs after every current member, whether or not an age was added.
			Collections.sort(AgeCountList, new AgeCountSortComparator());
			
			int _star = DateHelper.getStarSeatIndex(_memeber.BirthDay);
			// Any index outside 0 to 11 is counted in no star-sign field.
			if(_star == 0)			
				CountConstellationAquarius ++;
			else if(_star == 1)			
				CountConstellationPisces ++;
			else if(_star == 2)	
				CountConstellationAries ++;
			else if(_star == 3)	
				CountConstellationTaurus ++;
			else if(_star == 4)	
				CountConstellationGemini ++;
			else if(_star == 5)	
				CountConstellationCancer ++;
			else if(_star == 6)	
				CountConstellationLeo ++;
			else if(_star == 7)	
				CountConstellationVirgo ++;
			else if(_star == 8)	
				CountConstellationLibra ++;
			else if(_star == 9)	
				CountConstellationScorpio ++;
			else if(_star == 10)	
				CountConstellationSagittarius ++;
			else if(_star == 11)	
				CountConstellationCapricorn ++;
			
			if(_memeber.Marriage == 1)
				CountMarriage ++;
			else if(_memeber.Marriage == 0)
				CountUnMarriage ++;
			if(_memeber.ArtOrScience == 0)
				CountSubject0 ++;
			else if(_memeber.ArtOrScience == 1)
				CountSubject1 ++;
			
			if(_memeber.Gender == 0)
				CountSexMale ++;
			else if(_memeber.Gender == 1)
				CountSexFeMale ++;
		}
		
		// The size tier uses the current-member count from this pass, not the deserialized
		// MemeberCount: 40 members gives the second tier and 150 the last.
		if(nTeamMemeber < 15)
			StateMemberCount = "微型团队";
		else if(nTeamMemeber >= 15 && nTeamMemeber < 50)
			StateMemberCount = "小型团队";
		else if(nTeamMemeber >= 50 && nTeamMemeber < 150)
			StateMemberCount = "中型团队";
		else if(nTeamMemeber >= 150)
			StateMemberCount = "大型团队";
		
		
		// After verify, the four disjoint ranges below 25, 25 to 30, 30 to 35 and from 35 cover
		// every value, so one label always applies; the sample's 27.9 gets the second.
		if(AverageAge < 25)
			StateAge = "萝莉小鲜肉";
		if(AverageAge >= 25 && AverageAge < 30)
			StateAge = "青春活力";
		if(AverageAge >= 30 && AverageAge < 35)
			StateAge = "能量四射";
		if(AverageAge >= 35)
			StateAge = "中流砥柱";
		
		// Same scheme with bounds 1, 3 and 5 years; the sample's 5.142857 reaches the top tier.
		if(AverageProTime < 1)
			StateProTime = "敢穿敢拼 加油";
		if(AverageProTime >= 1 && AverageProTime < 3)
			StateProTime = "有经验 不错";
		if(AverageProTime >= 3 && AverageProTime < 5)
			StateProTime = "经验丰富 厉害";
		if(AverageProTime >= 5)
			StateProTime = "资深专家团";
		
		// Same bounds again; the sample's 3.8888888 falls in the 3 to 5 tier.
		if(AverageOnJobTime < 1)
			StateOnJobTime = "随波逐流";
		if(AverageOnJobTime >= 1 && AverageOnJobTime < 3)
			StateOnJobTime = "不躁动";
		if(AverageOnJobTime >= 3 && AverageOnJobTime < 5)
			StateOnJobTime = "一股绳";
		if(AverageOnJobTime >= 5)
			StateOnJobTime = "雷打不动";		
	}
	
	/**
	 * Tenure buckets for members who left, reset and refilled by Build; bucket 5 holds 5 to 100
	 * years.
	 */
	public int Leave_CountOnJobTime0 = 0;
	public int Leave_CountOnJobTime1 = 0;
	public int Leave_CountOnJobTime2 = 0;
	public int Leave_CountOnJobTime3 = 0;
	public int Leave_CountOnJobTime4 = 0;
	public int Leave_CountOnJobTime5 = 0;
	
	/**
	 * On an error result, or a reply that can't be read or built, Instance becomes null and the
	 * callback gets false. On success the whole response is deserialized into Instance and Build
	 * derives the counts before the callback gets true.
	 */
	public static void queryStatits(String _teamID, final IDispatcher _callback)
	{
		
		// An exception while building the request or calling Invoke is caught here and the
		// callback is not called.
		try
		{
			JSONObject _params = new JSONObject();
			_params.put("TeamID", _teamID);
			// The reply arrives in OnAction of a dispatcher built on ShadingApp.Dispatcher;
			// Instance is replaced only there, so it keeps its earlier value until then.
			HttpPostUtil.Instance.Invoke("statistics", _params.toString(), new IDispatcher(ShadingApp.Dispatcher){
				@Override
				public void OnAction(Object _arg) {	
					String _respone = (String) _arg;
					DataHelper.HttpPostError _error = DataHelper.CheckHttpResult(_respone);
					if(_error.result != 0)
					{	
						TeamStatistics.Instance = null;
						if(_callback != null)
						{
							_callback.Invoke(false);
						}	
					}
					else
					{
						try
						{
							Gson _gson = DataHelper.GetDeserializeGson();
				    		// If deserializing or Build throws, it ends as an error result does.
				    		TeamStatistics.Instance = _gson.fromJson(_respone, TeamStatistics.class);
				    		// Build reads TeamInfo.Instance, so team info must be loaded before
				    		// this reply is handled; if it is null the exception lands in the
				    		// catch below.
				    		TeamStatistics.Instance.Build();
				    		if(_callback != null)
							{
								_callback.Invoke(true);
							}	
						}
						catch(Exception e)
						{
							TeamStatistics.Instance = null;
							if(_callback != null)
							{
								_callback.Invoke(false);
							}
						}
					}
				}		
			});

		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Returns a filled instance for a ten-member team with no request. The sex, marriage and
	 * birth-year counts each add up to 10. Build is not called, so the labels keep their defaults
	 * and AgeCountList stays empty, and BussiTypeStatis1 stays null.
	 */
	public static TeamStatistics createSampleData()
	{
		TeamStatistics _statis = new TeamStatistics();
		_statis.BussiTypeStatis0 = new BussinessTypeStatis();
		_statis.BussiTypeStatis0.TypeName = "设计";
		_statis.BussiTypeStatis0.AverageAge = 27.9f;
		_statis.BussiTypeStatis0.AverageProTime = 6.4f;
		_statis.BussiTypeStatis0.AverageOnJobTime = 5.1f;
		_statis.BussiTypeStatis0.AverageMemeberCount = 10;
		_statis.BussiTypeStatis0.AverageInComing = 800;
		_statis.BussiTypeStatis0.AverageInComingPerOne = 80;
		_statis.BussiTypeStatis1 = null;
		
		_statis.StageStatis = new BussinessTypeStatis();
		_statis.StageStatis.TypeName = "不需要融资";
		_statis.StageStatis.AverageAge = 27.9f;
		_statis.StageStatis.AverageProTime = 608.4f;
		_statis.StageStatis.AverageOnJobTime = 205.1f;
		_statis.StageStatis.AverageMemeberCount = 10;
		_statis.StageStatis.AverageInComing = 800;
		_statis.StageStatis.AverageInComingPerOne = 80;
		
		_statis.AverageAge = 27.9f;
		_statis.AverageProTime = 5.142857f;
		_statis.AverageOnJobTime = 3.8888888f;
		_statis.AverageInComingPerOne = 80;
		_statis.MemeberCount = 10;
		
		_statis.CountProTime1 = 0;
		_statis.CountProTime1to3 = 1;
		_statis.CountProTime3to5 = 3;
		_statis.CountProTime5to10 = 2;
		_statis.CountProTime10 = 4;
		
		_statis.CountLevel0 = 0;
		_statis.CountLevel1 = 1;
		_statis.CountLevel2 = 5;
		_statis.CountLevel3 = 1;
		_statis.CountLevel4 = 0;
		_statis.CountLevel5 = 0;
		
		_statis.CountOnJobTime0 = 0;
		_statis.CountOnJobTime1 = 1;
		_statis.CountOnJobTime2 = 0;
		_statis.CountOnJobTime3 = 1;
		_statis.CountOnJobTime4 = 2;
		_statis.CountOnJobTime5 = 6;
		
		_statis.CountConstellationAquarius = 2;
		_statis.CountConstellationPisces = 0;
		_statis.CountConstellationAries = 0;
		_statis.CountConstellationTaurus = 2;
		_statis.CountConstellationGemini = 1;
		_statis.CountConstellationCancer= 1;
		_statis.CountConstellationLeo = 1;
		_statis.CountConstellationVirgo = 0;
		_statis.CountConstellationLibra = 1;
		_statis.CountConstellationScorpio = 1;
		_statis.CountConstellationSagittarius = 1;
		_statis.CountConstellationCapricorn = 0;	
		
		_statis.CountSexMale = 4;
		_statis.CountSexFeMale = 6;
		_statis.CountUnMarriage = 9;
		_statis.CountMarriage = 1;
		_statis.CountSubject0 = 3;
		_statis.CountSubject1 = 4;
		
		_statis.CountAge0 = 0;
		_statis.CountAge1 = 8;
		_statis.CountAge2 = 2;
		_statis.CountAge3 = 0;
		_statis.CountAge4 = 0;	
		return _statis;
	}
	/**
	 * Reverse order: CountLevel5 first and CountLevel0 last, each as a float, in a new list on
	 * every call.
	 */
	public List<Float> levelToList()
	{
		ArrayList<Float> list = new ArrayList<Float>();
		list.add((float) CountLevel5);
		list.add((float) CountLevel4);
		list.add((float) CountLevel3);
		list.add((float) CountLevel2);
		list.add((float) CountLevel1);
		list.add((float) CountLevel0);
		return list;
	}
	/**
	 * Buckets in index order 0 to 5, unlike the reversed order of levelToList.
	 */
	public List<Float> jobTimeToList()
	{
		ArrayList<Float> list = new ArrayList<Float>();
		list.add((float)CountOnJobTime0);
		list.add((float)CountOnJobTime1);		
		list.add((float)CountOnJobTime2);		
		list.add((float)CountOnJobTime3);		
		list.add((float)CountOnJobTime4);		
		list.add((float)CountOnJobTime5);	
		return list;
	}
	
	/**
	 * Same order as jobTimeToList but for members who left, so the two lists line up bucket for
	 * bucket; these are the counts Build fills.
	 */
	public List<Float> jobLeaveTimeToList()
	{
		ArrayList<Float> list = new ArrayList<Float>();
		list.add((float)Leave_CountOnJobTime0);
		list.add((float)Leave_CountOnJobTime1);		
		list.add((float)Leave_CountOnJobTime2);		
		list.add((float)Leave_CountOnJobTime3);		
		list.add((float)Leave_CountOnJobTime4);		
		list.add((float)Leave_CountOnJobTime5);	
		return list;
	}	
	/**
	 * Five buckets in field order, from CountProTime1 to CountProTime10.
	 */
	public List<Float> proTimeToList()
	{
		ArrayList<Float> list = new ArrayList<Float>();
		list.add((float)CountProTime1);
		list.add((float)CountProTime1to3);		
		list.add((float)CountProTime3to5);		
		list.add((float)CountProTime5to10);		
		list.add((float)CountProTime10);	
		return list;
	}	
	
	/**
	 * Birth-year buckets in index order, so the 1970s group comes first and the catch-all
	 * CountAge4 last.
	 */
	public List<Float> ageToList()
	{
		ArrayList<Float> list = new ArrayList<Float>();
		list.add((float)CountAge0);
		list.add((float)CountAge1);		
		list.add((float)CountAge2);		
		list.add((float)CountAge3);		
		list.add((float)CountAge4);	
		return list;
	}		
	
	/**
	 * Reverse of the star-sign index order used in Build: Capricorn (index 11) first, Aquarius
	 * (index 0) last.
	 */
	public List<Float> constellationToList()
	{
		ArrayList<Float> list = new ArrayList<Float>();
		list.add((float)CountConstellationCapricorn);
		list.add((float)CountConstellationSagittarius);		
		list.add((float)CountConstellationScorpio);		
		list.add((float)CountConstellationLibra);		
		list.add((float)CountConstellationVirgo);	
		list.add((float)CountConstellationLeo);
		list.add((float)CountConstellationCancer);		
		list.add((float)CountConstellationGemini);		
		list.add((float)CountConstellationTaurus);	
		list.add((float)CountConstellationAries);
		list.add((float)CountConstellationPisces);
		list.add((float)CountConstellationAquarius);
		return list;
	}		
	
	/**
	 * Starts from createSampleData and adds a second group, so this sample has both
	 * BussiTypeStatis fields set.
	 */
	public static TeamStatistics createSampleData2()
	{
		TeamStatistics _statis = createSampleData();
		_statis.BussiTypeStatis1 = new BussinessTypeStatis();
		_statis.BussiTypeStatis1.TypeName = "IT";
		_statis.BussiTypeStatis1.AverageAge = 25;
		_statis.BussiTypeStatis1.AverageProTime = 5.4f;
		_statis.BussiTypeStatis1.AverageOnJobTime = 4.1f;
		_statis.BussiTypeStatis1.AverageMemeberCount = 20;
		_statis.BussiTypeStatis1.AverageInComing = 100;
		_statis.BussiTypeStatis1.AverageInComingPerOne = 90;
		return _statis;
	}
}
