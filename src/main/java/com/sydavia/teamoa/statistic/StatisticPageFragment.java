/*
 * Shows team statistics as a swipeable row of summary pages, plus a separate detail panel that
 * always matches the selected page. There are four pages, or five when UserInfo.IsManager() is
 * true. newInstance stores the owning FragmentStatistic and the caller's panel ViewGroup, and that
 * owner becomes the listener in onAttach. Each page selection runs initPanel, which swaps in a
 * lazily built, cached chart panel filled from TeamStatistics.Instance and sets the owner's
 * titles. The pager adapter caches each page view and, on pages 2 to 4, can show an input panel.
 * Committing that panel posts the value, re-queries statistics and redraws both the page and the
 * panel. slidingUpListener fades the current page's summary text as the owner's sliding panel
 * moves.
 */
package com.sydavia.teamoa.statistic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.Constants;
import com.sydavia.teamoa.data.DataHelper;
import com.sydavia.teamoa.data.DateHelper;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.TeamStatistics;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.uitool.BriefTextView;
import com.sydavia.teamoa.uitool.chart.CustomHorizontalBarChart;
import com.sydavia.teamoa.uitool.chart.ThreeCirclePieChart;
import com.sydavia.teamoa.uitool.chart.VerticalBarChart;
import com.sydavia.teamoa.uitool.chart.formater.HorizontalBarChartValueFormatter;
import com.sydavia.teamoa.uitool.chart.formater.VerticalBarChartValueFormatter;
import com.sydavia.teamoa.uitool.slidinguppanel.SlidingUpPanelLayout;
import com.sydavia.teamoa.util.IDispatcher;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link StatisticPageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StatisticPageFragment extends Fragment {
    private static final String TAG = "StatisticPageFragment";
    private OnInteractionListener listener;
    /**
     * Starts at 4 and is reset by onCreateView from GetPageCount. It sizes resIds, pannelResIds
     * and mPanelViewHolder, so all three always share one length.
     */
    public int STATICTIS_PAGE_COUNT = 4;
    /**
     * Set only by newInstance. onAttach copies it into listener and dereferences it, so an
     * instance built any other way has no owner when attached.
     */
    public FragmentStatistic mOwner = null;
    private static final String PAGE_INDEX = "PageIndex";
    private ViewPager mViewPager;

    /**
     * Container owned by the caller and filled by initPanel. It is emptied and given exactly one
     * panel per call.
     */
    private ViewGroup mPanelView;

    private StatisticPageViewPageAdapter mAdapter;
    /**
     * Panel layout per page, indexed like the pager positions.
     */
    private int[] pannelResIds;
    /**
     * Lazily filled per position by initPanel. A null entry means that panel has not been inflated
     * yet.
     */
    private PanelViewHolder[] mPanelViewHolder;


    public StatisticPageFragment() {
        // Required empty public constructor
    }

    /**
     * Both values go straight into fields, not into the fragment's argument Bundle. This must run
     * before the fragment is attached, because onAttach reads mOwner.
     */
    public static StatisticPageFragment newInstance(ViewGroup panelView, FragmentStatistic _l) {
        StatisticPageFragment fragment = new StatisticPageFragment();
        fragment.mOwner = _l;
        fragment.setPanelView(panelView);
        return fragment;
    }

    /**
     * Managers get a fifth page, index 4, which shows per-person income in STATISTIC_DATA_CAPTAIN
     * and in initPanel.
     */
    public static int GetPageCount(){
        return UserInfo.IsManager() ? 5 : 4;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // The Activity argument is not used; the listener comes from mOwner. The slide listener is
        // registered here so slide callbacks reach this fragment only while it is attached.
        super.onAttach(activity);
        listener = mOwner;
        listener.setSlidingPanelListener(slidingUpListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the slide listener before clearing listener, so the owner stops calling into
        // a detached fragment. onUpdateStatics checks isAdded for the same reason.
        listener.setSlidingPanelListener(null);
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Re-evaluated on every view creation, so the page count follows the user's role at that
        // moment.
        STATICTIS_PAGE_COUNT = GetPageCount();
        View view = inflater.inflate(R.layout.fragment_statistic_page, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.vp_statistic_page);
        // Every page inflates the same summary layout; initBriefTextView fills in the text that
        // differs by position.
        int[] resIds = new int[STATICTIS_PAGE_COUNT];
        resIds[0] = R.layout.view_statistic_brief;
        resIds[1] = R.layout.view_statistic_brief;
        resIds[2] = R.layout.view_statistic_brief;
        resIds[3] = R.layout.view_statistic_brief;

        // Index 4 exists only when the array has five slots.
        if(STATICTIS_PAGE_COUNT == 5) {
            resIds[4] = R.layout.view_statistic_brief;
        }

        pannelResIds = new int[STATICTIS_PAGE_COUNT];
        mPanelViewHolder = new PanelViewHolder[STATICTIS_PAGE_COUNT];
        pannelResIds[0] = R.layout.view_statistic_panel0;
        pannelResIds[1] = R.layout.view_statistic_panel1;
        pannelResIds[2] = R.layout.view_statistic_panel2;
        pannelResIds[3] = R.layout.view_statistic_panel3;

        if(STATICTIS_PAGE_COUNT == 5) {
            pannelResIds[4] = R.layout.view_statistic_panel4;
        }

        mAdapter = new StatisticPageViewPageAdapter(getActivity(), resIds);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setFadingEdgeLength(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Forwards the raw scroll progress so the owner can follow the swipe.
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected " + position);
                // Only the manager-only page 4 turns off the owner's sliding panel, and any other
                // page turns it back on. Its Panel4Holder carries no charts.
                if (position == 4){
                    listener.enableSlidingPanel(false);
                }else {
                    listener.enableSlidingPanel(true);
                }
                initPanel(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Fills the panel for the first page up front, since no page-change callback has fired
        // when the view is first created.
        initPanel(0);

        ShadingApp.setDefaultFont(view);
        return view;

    }

    /**
     * Does nothing when no statistics have been loaded, and then leaves mPanelView untouched.
     * Otherwise it empties mPanelView, builds or reuses the holder for this position, rebinds its
     * data and adds its root view. A call for page 3 with page 0 showing therefore replaces the
     * page 0 panel with page 3's panel.
     */
    private void initPanel(int position) {
        TeamStatistics _dataInstance = TeamStatistics.Instance;
        if (_dataInstance == null) return;
        mPanelView.removeAllViews();
        PanelViewHolder holder = mPanelViewHolder[position];
        if(holder == null) {
            View view = LayoutInflater.from(getActivity()).inflate(pannelResIds[position], null);
            // Positions come from the pager or from onUpdateStatics, so they lie between 0 and
            // STATICTIS_PAGE_COUNT - 1, and each has a case here.
            switch (position) {
                case 0: {
                    Panel0Holder panel0Holder = new Panel0Holder();
                    panel0Holder.chartSex = (ThreeCirclePieChart) view.findViewById(R.id.tpc_view_panel0_sex);
                    panel0Holder.chartMarriage = (ThreeCirclePieChart) view.findViewById(R.id.tpc_view_panel0_marriage);
                    panel0Holder.chartSubject = (ThreeCirclePieChart) view.findViewById(R.id.tpc_view_panel0_subject);
                    panel0Holder.chartConstellation = (CustomHorizontalBarChart) view.findViewById(R.id.vbc_view_panel0_constellation);

                    panel0Holder.mSexMale = (TextView) view.findViewById(R.id.tv_statis_pannel0_male);
                    panel0Holder.mSexFemale = (TextView) view.findViewById(R.id.tv_statis_pannel0_female);
                    panel0Holder.mUnMarriage = (TextView) view.findViewById(R.id.tv_statis_pannel0_unmarriage);
                    panel0Holder.mMarriage = (TextView) view.findViewById(R.id.tv_statis_pannel0_marriage);
                    panel0Holder.mLiterial = (TextView) view.findViewById(R.id.tv_statis_pannel0_liberal);
                    panel0Holder.mScience = (TextView) view.findViewById(R.id.tv_statis_pannel0_science);

                    holder = panel0Holder;
                }
                    break;
                case 1: {
                    Panel1Holder panel1Holder = new Panel1Holder();
                    panel1Holder.chartAge0 = (VerticalBarChart) view.findViewById(R.id.vbc_view_panel1_age_0);
                    panel1Holder.chartAge1 = (CustomHorizontalBarChart) view.findViewById(R.id.cbc_view_panel1_age_1);
                    holder = panel1Holder;
                }
                    break;
                case 2: {
                    Panel2Holder panel2Holder = new Panel2Holder();
                    panel2Holder.chartProTime = (VerticalBarChart) view.findViewById(R.id.vbc_view_panel2_pro_time);
                    panel2Holder.chartLevel = (CustomHorizontalBarChart) view.findViewById(R.id.cbc_view_panel2_level);
                    holder = panel2Holder;
                }
                    break;
                case 3:{
                    Panel3Holder panel3Holder = new Panel3Holder();
                    panel3Holder.chartJobTime = (VerticalBarChart) view.findViewById(R.id.vbc_view_panel3_job_time);
                    panel3Holder.chartLeaveJobTime = (CustomHorizontalBarChart) view.findViewById(R.id.vbc_view_panel3_job_time_leave);
                    holder = panel3Holder;
                }
                    break;
                case 4:{
                    Panel4Holder panel4Holder = new Panel4Holder();
                    holder = panel4Holder;
                }
                    break;
            }
            // The holder is cached with its root view, so later visits skip inflation and lookups
            // and only rebind data below.
            holder.container = view;
            mPanelViewHolder[position] = holder;
            ShadingApp.setDefaultFont(view);
        }


        // Runs on every call, cached holder or not, so statistics refreshed by onUpdateStatics
        // reach the charts.
        switch (position) {
            case 0: {
                listener.setTitleText(Constants.STATISTIC_PAGE_TITLE[position],
                        String.format(Constants.STATISTIC_PANEL_TITLE[position], _dataInstance.MemeberCount));

                Panel0Holder panel0Holder = (Panel0Holder) holder;

                initPieChartTextView(panel0Holder, _dataInstance);
                initPieChart(panel0Holder.chartSex, _dataInstance.CountSexFeMale, _dataInstance.CountSexMale);
                initPieChart(panel0Holder.chartMarriage, _dataInstance.CountMarriage, _dataInstance.CountUnMarriage);
                initPieChart(panel0Holder.chartSubject, _dataInstance.CountSubject1, _dataInstance.CountSubject0);
                // Labels from Constants.CONSTELLATION pair with constellationToList by index. Bar
                // i is drawn with label i, and the value text size is 10.
                initHorizontalBarChart(panel0Holder.chartConstellation, Arrays.asList(Constants.CONSTELLATION),
                        _dataInstance.constellationToList(), 10);

            }
                break;
            case 1: {
                listener.setTitleText(Constants.STATISTIC_PAGE_TITLE[position],
                        String.format(Constants.STATISTIC_PANEL_TITLE[position], _dataInstance.AverageAge));
                Panel1Holder panel1Holder = (Panel1Holder) holder;
                initVerticalBarChart(panel1Holder.chartAge0, Arrays.asList(Constants.AGE),
                        _dataInstance.ageToList());
                // Unlike the fixed-label charts, the labels and counts come from AgeCountList, so
                // the number of bars depends on the data.
                List<String> labels = new ArrayList<>();
                List<Float> ageList = new ArrayList<>();

                ArrayList<TeamStatistics.AgeCount> ageCountList = _dataInstance.AgeCountList;
                for(int k = 0; k < ageCountList.size(); k++) {
                    TeamStatistics.AgeCount _count = ageCountList.get(k);
                    labels.add(_count.AgeText);
                    ageList.add(Float.valueOf(_count.Count));
                }



                // one 25dp row per age group
                int _h = ShadingApp.Instance.dp2px(25) * ageList.size();
                // The chart is resized before its data is set. With 6 age groups, _h is 6 ×
                // dp2px(25), the pixel height of 150dp, and the chart's height grows or shrinks
                // with the group count.
                ViewGroup.LayoutParams _params = panel1Holder.chartAge1.getLayoutParams();
                _params.height = _h;
                panel1Holder.chartAge1.setLayoutParams(_params);




                initHorizontalBarChart(panel1Holder.chartAge1, labels,
                        ageList, 10);


            }
                break;
            case 2: {
                listener.setTitleText(Constants.STATISTIC_PAGE_TITLE[position],
                        String.format(Constants.STATISTIC_PANEL_TITLE[position], _dataInstance.AverageProTime));

                Panel2Holder panel2Holder = (Panel2Holder) holder;
                initVerticalBarChart(panel2Holder.chartProTime, Arrays.asList(Constants.PRO_TIME),
                        _dataInstance.proTimeToList());
                initHorizontalBarChart(panel2Holder.chartLevel, Arrays.asList(Constants.LEVEL),
                        _dataInstance.levelToList(), 10);


            }
                break;
            case 3: {
                listener.setTitleText(Constants.STATISTIC_PAGE_TITLE[position],
                        String.format(Constants.STATISTIC_PANEL_TITLE[position], _dataInstance.AverageOnJobTime));

                Panel3Holder panel3Holder = (Panel3Holder) holder;
                initVerticalBarChart(panel3Holder.chartJobTime, Arrays.asList(Constants.JOB_TIME),
                        _dataInstance.jobTimeToList());
                // Uses the variant whose highlight color equals the bar color, so a tapped bar
                // shows no visible change. It reuses the JOB_TIME labels against
                // jobLeaveTimeToList.
                initHorizontalBarChartDisable(panel3Holder.chartLeaveJobTime, Arrays.asList(Constants.JOB_TIME),
                        _dataInstance.jobLeaveTimeToList(), 10);
            }
                break;

            // Only the titles are set; the panel4 layout is shown as inflated, with no data bound
            // here.
            case 4: {
                listener.setTitleText(Constants.STATISTIC_PAGE_TITLE[position],
                        String.format(Constants.STATISTIC_PANEL_TITLE[position], _dataInstance.AverageInComingPerOne));
            }
            break;

            default:
                break;
        }
        // The panel is added after its data is bound, and the default font is reapplied to the
        // whole container.
        mPanelView.addView(holder.container);
        ShadingApp.setDefaultFont(mPanelView);
    }

    public ViewPager getViewPager() { return mViewPager;}

    /**
     * Fills six captions, two per pie chart. Each caption is "count label", a newline, then the
     * share with one decimal and " %". Each pair divides by its own total, and a zero total is
     * replaced by 1, which avoids dividing by zero and shows 0.0 for both.
     */
    private void initPieChartTextView(Panel0Holder panel0Holder, TeamStatistics data) {
        String str;
        String strMale;

        // Text size set to 30dp converted to pixels. The nulls and zeros leave family, style and
        // color as they are.
        TextAppearanceSpan span = new TextAppearanceSpan(null, 0, (int) DataHelper.convertDpToPixel(getActivity(), 30f), null, null);
        int _total = (data.CountSexFeMale + data.CountSexMale);
        if(_total == 0) {
            _total = 1;
        }
        str = "%1$d 男\n%2$.1f %%";
        strMale = String.format(str, data.CountSexMale , data.CountSexMale * 100f / _total);

        int index = strMale.indexOf("\n");
        SpannableString spannableString = new SpannableString(strMale);
        // For 3 male and 1 female, strMale is "3 男\n75.0 %", length 10, with the newline at index
        // 3. The span covers indices 4 to 8, the digits "75.0", and leaves the label and the
        // trailing " %" at normal size.
        spannableString.setSpan(span, index+1, strMale.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        panel0Holder.mSexMale.setText(spannableString);

        str = "%1$d 女\n%2$.1f %%";
        strMale = String.format(str, data.CountSexFeMale , data.CountSexFeMale * 100f / _total);
        index = strMale.indexOf("\n");
        SpannableString spannableString2 = new SpannableString(strMale);
        spannableString2.setSpan(span, index+1, strMale.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        panel0Holder.mSexFemale.setText(spannableString2);

        // The marriage pair gets its own total; the gender total from above must not be reused.
        _total = (data.CountMarriage + data.CountUnMarriage);
        if(_total == 0) {
            _total = 1;
        }

        str = "%1$d 未婚\n%2$.1f %%";
        strMale = String.format(str, data.CountUnMarriage , data.CountUnMarriage * 100f / _total);
        index = strMale.indexOf("\n");
        SpannableString spannableString3 = new SpannableString(strMale);
        spannableString3.setSpan(span, index+1, strMale.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        panel0Holder.mUnMarriage.setText(spannableString3);

        str = "%1$d 已婚\n%2$.1f %%";
        strMale = String.format(str, data.CountMarriage , data.CountMarriage * 100f / _total);
        index = strMale.indexOf("\n");
        SpannableString spannableString4 = new SpannableString(strMale);
        spannableString4.setSpan(span, index+1, strMale.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        panel0Holder.mMarriage.setText(spannableString4);

        str = "%1$d 文科\n%2$.1f %%";
        // Total for the subject pair, covering CountSubject0 and CountSubject1.
        _total = data.CountSubject0 + data.CountSubject1;
        if(_total == 0) {
            _total = 1;
        }


        strMale = String.format(str, data.CountSubject0 , data.CountSubject0 * 100f / _total);
        index = strMale.indexOf("\n");
        SpannableString spannableString5 = new SpannableString(strMale);
        spannableString5.setSpan(span, index+1, strMale.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        panel0Holder.mLiterial.setText(spannableString5);

        str = "%1$d 理科\n%2$.1f %%";
        strMale = String.format(str, data.CountSubject1 , data.CountSubject1 * 100f / _total);
        index = strMale.indexOf("\n");
        SpannableString spannableString6 = new SpannableString(strMale);
        spannableString6.setSpan(span, index+1, strMale.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        panel0Holder.mScience.setText(spannableString6);
    }

    /**
     * Matches initHorizontalBarChart except that the highlight color equals the bar color. Bar i
     * takes data[i] and labels[i]. The sum of all values is handed to
     * HorizontalBarChartValueFormatter along with the bar values.
     */
    private void initHorizontalBarChartDisable(HorizontalBarChart chart, List<String> labels,
                                               List<Float> data, int valueTextSize){

        ArrayList<String> xVals = new ArrayList<String>();

        xVals.addAll(labels);

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        float total = 0;
        for(int i = 0; i < data.size(); i ++) {
            float value = data.get(i);
            total += value;
            yVals1.add(new BarEntry(value, i));
        }


        BarDataSet set1 = new BarDataSet(yVals1, "chart");
        // The 40% bar space leaves a gap between bars.
        set1.setBarSpacePercent(40f);

        set1.setColor(0xff34536f);
        set1.setHighLightColor(0xff34536f);
        set1.setHighLightAlpha(255);
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();

        dataSets.add(set1);
        // The x labels and the single data set are combined here. Labels and entries match by x
        // index, so labels should have at least as many items as data.
        BarData barData = new BarData(xVals, dataSets);
        barData.setValueFormatter(new HorizontalBarChartValueFormatter(total));
        barData.setValueTextSize(valueTextSize);
        barData.setValueTextColor(0xff888888);
        chart.setData(barData);

        chart.getXAxis().setTextSize(valueTextSize);
    }

    /**
     * Builds one bar data set from data, with bar i at x index i labeled labels[i]. The value text
     * takes the given size in grey, and the x-axis text takes the same size. Selected bars are
     * highlighted in a color different from the bars.
     */
    private void initHorizontalBarChart(HorizontalBarChart chart,
                                        List<String> labels,
                                        List<Float> data, int valueTextSize){
        ArrayList<String> xVals = new ArrayList<String>();

        xVals.addAll(labels);

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        float total = 0;
        for(int i = 0; i < data.size(); i ++) {
            float value = data.get(i);
            total += value;
            yVals1.add(new BarEntry(value, i));
        }


        BarDataSet set1 = new BarDataSet(yVals1, "chart");
        set1.setBarSpacePercent(40f);

        set1.setColor(0xff34536f);
        set1.setHighLightColor(0xffff6d00);
        set1.setHighLightAlpha(255);
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();

        dataSets.add(set1);
        BarData barData = new BarData(xVals, dataSets);
        // The formatter gets the sum of all values computed in the loop. For data [2, 3, 5] that
        // total is 10.
        barData.setValueFormatter(new HorizontalBarChartValueFormatter(total));
        barData.setValueTextSize(valueTextSize);
        barData.setValueTextColor(0xff888888);
        chart.setData(barData);

        chart.getXAxis().setTextSize(valueTextSize);
    }

    /**
     * The vertical counterpart of initHorizontalBarChart, with value text aligned to the bar tops,
     * 50% bar space and 13-size value text. The values are passed with their total to
     * VerticalBarChartValueFormatter. Unlike initPieChart it does not invalidate the chart itself.
     */
    private void initVerticalBarChart(VerticalBarChart chart, List<String> labels, List<Float> data){

        chart.setIsValueAlignTop(true);

        ArrayList<String> xVals = new ArrayList<String>();

        xVals.addAll(labels);

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        float total = 0;
        for(int i = 0; i < data.size(); i ++) {
            float value = data.get(i);
            total += value;
            yVals1.add(new BarEntry(value, i));
        }


        BarDataSet set1 = new BarDataSet(yVals1, "chart");
        set1.setBarSpacePercent(50f);

        set1.setColor(0xff34536f);
        set1.setHighLightColor(0xffff6d00);
        set1.setHighLightAlpha(255);
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();

        dataSets.add(set1);
        BarData barData = new BarData(xVals, dataSets);
        barData.setValueFormatter(new VerticalBarChartValueFormatter(total));
        barData.setValueTextSize(13f);
        barData.setValueTextColor(0xff34536f);
        chart.setData(barData);

    }


    /**
     * Two slices: d1 is entry 0 and d2 is entry 1, with fixed placeholder x labels. initPanel
     * passes the female, married and CountSubject1 counts as d1. Clearing highlights and
     * invalidating makes a reused chart redraw with no slice left selected from before.
     */
    private void initPieChart(ThreeCirclePieChart chart, int d1, int d2){

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();

        yVals1.add(new Entry(d1, 0));
        yVals1.add(new Entry(d2, 1));


        ArrayList<String> xVals = new ArrayList<String>();

        xVals.add("P1");
        xVals.add("P2");


        // create pie data set
        PieDataSet dataSet = new PieDataSet(yVals1, "Chart");
        ArrayList<Integer> colors = new ArrayList<Integer>();

        colors.add(0xfffd6b00);
        colors.add(0xff325470);


        colors.add(0xfffd4e00);
        colors.add(0xff2a3c50);

        dataSet.setColors(colors);

        // instantiate pie data object now
        PieData data = new PieData(xVals, dataSet);

         // Slice values use the library's PercentFormatter, with 13-size white text.
         data.setValueFormatter(new PercentFormatter());
         data.setValueTextSize(13f);
         data.setValueTextColor(Color.WHITE);
         chart.setData(data);

        // undo all highlights
        chart.highlightValues(null);
        chart.invalidate();

    }
    public View getPanelView() {
        return mPanelView;
    }

    /**
     * Must be set before initPanel first runs, because initPanel clears and fills this container
     * without a null check.
     */
    public void setPanelView(ViewGroup panelView) {
        mPanelView = panelView;
    }
    /**
     * Implemented by the owner passed to newInstance. This fragment forwards pager scrolling to
     * it, sets its titles and title alphas, registers the slide listener with it and turns its
     * sliding panel on or off per page.
     */
    public interface OnInteractionListener {
       public void setTitleText(String title, String subTitle);

       public void setTitleAlpha(float primaryAlpha, float subAlpha);

       public void setSlidingAncholPosition(float position);

       public void setSlidingPanelListener(SlidingUpPanelLayout.PanelSlideListener listener);

       public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        public void enableSlidingPanel(boolean b);
    }


    /**
     * Root of one inflated panel layout. initPanel adds it to mPanelView.
     */
    public static class PanelViewHolder{
        public View container;
    }

    /**
     * View references for page 0, looked up once when the panel is inflated: three two-slice pies,
     * the constellation bars and the six caption TextViews.
     */
    public static class Panel0Holder extends PanelViewHolder{

        public ThreeCirclePieChart chartSex;
        public ThreeCirclePieChart chartMarriage;
        public ThreeCirclePieChart chartSubject;
        public CustomHorizontalBarChart chartConstellation;
        public TextView mSexMale;
        public TextView mSexFemale;
        public TextView mUnMarriage;
        public TextView mMarriage;
        public TextView mLiterial;
        public TextView mScience;
    }

    public static class Panel1Holder extends PanelViewHolder{
        public VerticalBarChart chartAge0;
        public CustomHorizontalBarChart chartAge1;
    }

    public static class Panel2Holder extends PanelViewHolder{
        public VerticalBarChart chartProTime;
        public CustomHorizontalBarChart chartLevel;
    }

    public static class Panel3Holder extends PanelViewHolder{
        public VerticalBarChart chartJobTime;
        public CustomHorizontalBarChart chartLeaveJobTime;
    }

    public static class Panel4Holder extends PanelViewHolder{

    }
    /**
     * Shared by every page. It always acts on the pager's current item, so only the visible page
     * fades.
     */
    private SlidingUpPanelLayout.PanelSlideListener slidingUpListener = new SlidingUpPanelLayout.PanelSlideListener() {
        private boolean isFirstSlide = true;
        private int initialHeight = 0;

        @Override
        public void onPanelSlide(View panel, float slideOffset) {

            // The current item's view has been instantiated, so its cache entry exists.
            int pos = mViewPager.getCurrentItem();
            BriefTextView briefTextView = mAdapter.getViewCache()[pos].briefTextView;

            // The first slide after a collapse stores the summary view's height. onPanelCollapsed
            // resets the flag so the next slide stores it again.
            if (isFirstSlide) {
                isFirstSlide = false;
                initialHeight = briefTextView.getHeight();
            }
            // At slideOffset 0 the alphas are (1, -1), at 0.5 they are (0, 0) and at 1 they are
            // (-1, 1). The primary title fades out over the first half of the slide and the
            // subtitle rises over the second half.
            listener.setTitleAlpha(1.f - slideOffset * 2, (slideOffset - 0.5f) * 2);
            briefTextView.setAlpha(1.f - slideOffset * 2);
            // Shrinks linearly with the slide: at offset 1 the scale is 0.96.
            briefTextView.setScaleX(1.f - slideOffset * 0.04f);
            briefTextView.setScaleY(1.f - slideOffset * 0.04f);
            briefTextView.invalidate();
        }

        @Override
        public void onPanelExpanded(View panel) {
            Log.i(TAG, "onPanelExpanded");
        }

        @Override
        public void onPanelCollapsed(View panel) {
            Log.i(TAG, "onPanelCollapsed");
            isFirstSlide = true;
            initialHeight = 0;
        }

        @Override
        public void onPanelAnchored(View panel) {
            Log.i(TAG, "onPanelAnchored");
        }

        @Override
        public void onPanelHidden(View panel) {
            Log.i(TAG, "onPanelHidden");
        }
    };

    /**
     * Keeps each inflated page in mViewCache for the fragment's lifetime. destroyItem only
     * detaches the view, so text and input panel state survive swiping away and back.
     */
    class StatisticPageViewPageAdapter extends PagerAdapter {
        private Context mContext;
        private int mViewCount;
        private int[] mResIds;
        private ViewHolder[] mViewCache;

        public StatisticPageViewPageAdapter(Context context, int[] resIds) {
            mContext = context;
            mViewCount = resIds.length;
            mResIds = resIds;
            mViewCache = new ViewHolder[resIds.length];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A cached page is re-added as is, skipping inflation and the init calls below.
            if (mViewCache[position] != null) {
                container.addView(mViewCache[position].container);
            } else {
                int resId = mResIds[position];
                View view = LayoutInflater.from(mContext).inflate(resId, null);
                mViewCache[position] = new ViewHolder();
                mViewCache[position].container = view;
                // Both views are looked up by id in the shared summary layout, so every page has
                // one of each.
                mViewCache[position].briefTextView = (BriefTextView) view.findViewById(R.id.tv_wording_age1_title);
                mViewCache[position].infoEditPanel = (StatisticInfoEditView) view.findViewById(R.id.InfoEditPanel);

                initBriefTextView(mViewCache[position].briefTextView, position);
                initInfoEditView(mViewCache[position].briefTextView, mViewCache[position].infoEditPanel, position);
                container.addView(view);
            }
            // Each page root is tagged with its position.
            mViewCache[position].container.setTag(position);

            return mViewCache[position].container;
        }

        /**
         * Decides per page whether the input panel is shown. Pages 0 and 1 never show it. Pages 2
         * and 3 hide it when the current user's join date is set and DateHelper.getAge of it is
         * under 100. Page 4 hides it when the team income is nonzero. TeamInfo.Instance must be
         * non-null for every page, since the current user is fetched first.
         */
        private void initInfoEditView(final BriefTextView view, final StatisticInfoEditView _panel, final int position) {
            UserInfo _currentUser = TeamInfo.Instance.GetCurrentUser();
            if(position == 0 || position == 1){
                _panel.setVisibility(View.GONE);
            }else {
                View _btnCommit = _panel.mBtnCommit;
                if(position == 2) {

                    if(_currentUser.JoinProTime != null && DateHelper.getAge(_currentUser.JoinProTime) < 100) {
                        _panel.setVisibility(View.GONE);
                    }else {
                        // Links the panel to this page's summary view before wiring the commit
                        // button.
                        view.setEditInfoPanel(_panel, position);
                        _panel.setTitle("请输入您的入行日期并查看统计结果","入行日期");

                        _panel.EnableDateInput();
                        _btnCommit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View _v) {
                                onInfoEditCommint(view, _panel, position);
                            }
                        });
                    }
                }else if(position == 3) {
                    if(_currentUser.JoinTeamTime != null && DateHelper.getAge(_currentUser.JoinTeamTime) < 100) {
                        _panel.setVisibility(View.GONE);
                    }else {
                        view.setEditInfoPanel(_panel, position);
                        _panel.setTitle("请输入您加入团队的日期并查看统计结果","加入团队日期");
                        _panel.EnableDateInput();
                        _btnCommit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View _v) {
                                onInfoEditCommint(view, _panel, position);
                            }
                        });
                    }
                }else if(position == 4){
                    if(TeamInfo.Instance.Income != 0){
                        _panel.setVisibility(View.GONE);
                    }else{
                        view.setEditInfoPanel(_panel, position);
                        _btnCommit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View _v) {
                                onInfoEditCommint(view, _panel, position);
                            }
                        });
                    }
                }
            }
        }

        /**
         * Reads the input panel's text for the given page; empty input only shows a toast. Pages 2
         * and 3 send the text plus " 00:00:00" along with DateHelper.strToDate of it, under the
         * field names given. Page 4 sends the parsed number. On a result of 0 the panel is
         * unlinked and hidden, then statistics are re-queried. Any other result leaves the panel
         * showing for another try.
         */
        private void onInfoEditCommint(final BriefTextView _briefView, final StatisticInfoEditView _panel, final int position) {
            EditText _textContent = _panel.mContent;
            if(position == 2) {
                String _valueText = _textContent.getText().toString();
                if(_valueText.length() == 0){
                    Toast.makeText(getActivity(), "请输入行日期", Toast.LENGTH_SHORT).show();
                }else{
                    Date _value = DateHelper.strToDate(_valueText);
                    TeamInfo.Instance.updateUserInfo(TeamInfo.Instance.GetCurrentUser(), "JoinProTime", _valueText + " 00:00:00", _value, new IDispatcher(ShadingApp.Dispatcher) {
                        @Override
                        public void OnAction(Object _arg) {
                            DataHelper.HttpPostError _error = (DataHelper.HttpPostError)_arg;
                            if(_error.result == 0){
                                _briefView.setEditInfoPanel(null, 0);
                                _panel.setVisibility(View.GONE);
                                _briefView.invalidate();
                                onUpdateStatics(_briefView, position);


                            }
                        }
                    });
                }
            }else if(position == 3){
                String _valueText = _textContent.getText().toString();
                if(_valueText.length() == 0){
                    Toast.makeText(getActivity(), "请输入加入团队的时间", Toast.LENGTH_SHORT).show();
                }else{
                    Date _value = DateHelper.strToDate(_valueText);
                    TeamInfo.Instance.updateUserInfo(TeamInfo.Instance.GetCurrentUser(), "JoinTeamTime", _valueText + " 00:00:00", _value, new IDispatcher(ShadingApp.Dispatcher) {
                        @Override
                        public void OnAction(Object _arg) {
                            DataHelper.HttpPostError _error = (DataHelper.HttpPostError)_arg;
                            if(_error.result == 0){
                                _briefView.setEditInfoPanel(null, 0);
                                _panel.setVisibility(View.GONE);
                                _briefView.invalidate();
                                onUpdateStatics(_briefView, position);
                            }
                        }
                    });
                }
            }else if(position == 4){
                String _valueText = _textContent.getText().toString();
                float _value = 0;
                // Non-empty text that does not parse as a number shows a toast and returns before
                // anything is sent.
                try {
                    // Empty text becomes 0 so the length check below can show its own toast.
                    _value = _valueText.length() == 0 ? 0 : Float.valueOf(_valueText);
                }catch (Exception e){
                    Toast.makeText(getActivity(), "请输入数字", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(_valueText.length() == 0){
                    Toast.makeText(getActivity(), "请输入年营业额", Toast.LENGTH_SHORT).show();
                }else{
                    // The value is sent as its float string: input "12" is sent as "12.0" and
                    // "12.5" as "12.5".
                    TeamInfo.Instance.updateTeamInfo("Income", _value + "", _value, new IDispatcher(ShadingApp.Dispatcher) {
                        @Override
                        public void OnAction(Object _arg) {
                            DataHelper.HttpPostError _error = (DataHelper.HttpPostError)_arg;
                            if(_error.result == 0){

                                _briefView.setEditInfoPanel(null, 0);
                                _panel.setVisibility(View.GONE);
                                _briefView.invalidate();
                                onUpdateStatics(_briefView, position);
                            }
                        }
                    });
                }
            }

        }

        /**
         * Re-queries the team's statistics. When they arrive, the page's summary text is rebuilt
         * first. Then a second dispatcher call redraws it and rebuilds this position's detail
         * panel.
         */
        private void onUpdateStatics(final BriefTextView _briefView, final int position) {
            TeamStatistics.queryStatits(TeamInfo.Instance._id, new IDispatcher(ShadingApp.Dispatcher) {
                @Override
                public void OnAction(Object _arg) {
                    initBriefTextView(_briefView, position);

                    ShadingApp.Dispatcher.Invoke(new IDispatcher() {
                        @Override
                        public void OnAction() {
                            _briefView.invalidate();
                            // initPanel puts this position's panel into mPanelView, replacing
                            // whatever panel it held; a fragment detached meanwhile (the screen
                            // left) has no listener or activity, so it gets none.
                            if (isAdded()) initPanel(position);
                        }
                    });
                }
            });
        }

        /**
         * Fills the BriefTextView slots by number: 1 title, 5 comparison title, 3 unit, 4 state
         * text, 2 main value, 6–8 group names and 9–11 group values. With no statistics loaded,
         * only the static texts and an empty main value are set.
         */
        private void initBriefTextView(BriefTextView view, int position) {
            TeamStatistics _dataInstance = TeamStatistics.Instance;

            view.setText(1, STATISTIC_DATA_CAPTAIN.TITLE[position]);
            view.setText(5, STATISTIC_DATA_CAPTAIN.TITLE2[position]);
            view.setText(3, STATISTIC_DATA_CAPTAIN.VALUE_LABEL[position]);
            String value = "", sub_name1 = "", sub_name2 = "", sub_name3 = "",
                    sub_value1 = "", sub_value2 = "", sub_value3 = "";

            if(_dataInstance != null) {
                switch (position) {
                    case 0:
                        view.setText(4, _dataInstance.StateMemberCount);
                        // MemeberCount is formatted with %.0f, which requires a floating-point
                        // value: 12.0 shows as "12", while the other averages keep one decimal, so
                        // 31.24 shows as "31.2".
                        value = String.format("%.0f", _dataInstance.MemeberCount);
                        if (_dataInstance.BussiTypeStatis0 != null) {
                            sub_name1 = _dataInstance.BussiTypeStatis0.TypeName;
                            sub_value1 = String.format("%.1f", _dataInstance.BussiTypeStatis0.AverageMemeberCount);
                        }

                        if (_dataInstance.BussiTypeStatis1 != null) {
                            sub_name2 = _dataInstance.BussiTypeStatis1.TypeName;
                            sub_value2 = String.format("%.1f", _dataInstance.BussiTypeStatis1.AverageMemeberCount);
                        }
                        if (_dataInstance.StageStatis != null) {
                            sub_name3 = _dataInstance.StageStatis.TypeName;
                            sub_value3 = String.format("%.1f", _dataInstance.StageStatis.AverageMemeberCount);
                        }
                        break;
                    case 1:
                        view.setText(4, _dataInstance.StateAge);
                        value = String.format("%.1f", _dataInstance.AverageAge);
                        if (_dataInstance.BussiTypeStatis0 != null) {
                            sub_name1 = _dataInstance.BussiTypeStatis0.TypeName;
                            sub_value1 = String.format("%.1f", _dataInstance.BussiTypeStatis0.AverageAge);
                        }

                        if (_dataInstance.BussiTypeStatis1 != null) {
                            sub_name2 = _dataInstance.BussiTypeStatis1.TypeName;
                            sub_value2 = String.format("%.1f", _dataInstance.BussiTypeStatis1.AverageAge);
                        }
                        if (_dataInstance.StageStatis != null) {
                            sub_name3 = _dataInstance.StageStatis.TypeName;
                            sub_value3 = String.format("%.1f", _dataInstance.StageStatis.AverageAge);
                        }
                        break;
                    case 2:
                        view.setText(4, _dataInstance.StateProTime);
                        value = String.format("%.1f", _dataInstance.AverageProTime);
                        if (_dataInstance.BussiTypeStatis0 != null) {
                            sub_name1 = _dataInstance.BussiTypeStatis0.TypeName;
                            sub_value1 = String.format("%.1f", _dataInstance.BussiTypeStatis0.AverageProTime);
                        }

                        if (_dataInstance.BussiTypeStatis1 != null) {
                            sub_name2 = _dataInstance.BussiTypeStatis1.TypeName;
                            sub_value2 = String.format("%.1f", _dataInstance.BussiTypeStatis1.AverageProTime);
                        }
                        if (_dataInstance.StageStatis != null) {
                            sub_name3 = _dataInstance.StageStatis.TypeName;
                            sub_value3 = String.format("%.1f", _dataInstance.StageStatis.AverageProTime);
                        }
                        break;
                    case 3:
                        view.setText(4, _dataInstance.StateOnJobTime);
                        value = String.format("%.1f", _dataInstance.AverageOnJobTime);

                        if (_dataInstance.BussiTypeStatis0 != null) {
                            sub_name1 = _dataInstance.BussiTypeStatis0.TypeName;
                            sub_value1 = String.format("%.1f", _dataInstance.BussiTypeStatis0.AverageOnJobTime);
                        }

                        if (_dataInstance.BussiTypeStatis1 != null) {
                            sub_name2 = _dataInstance.BussiTypeStatis1.TypeName;
                            sub_value2 = String.format("%.1f", _dataInstance.BussiTypeStatis1.AverageOnJobTime);
                        }
                        if (_dataInstance.StageStatis != null) {
                            sub_name3 = _dataInstance.StageStatis.TypeName;
                            sub_value3 = String.format("%.1f", _dataInstance.StageStatis.AverageOnJobTime);
                        }
                        break;

                    case 4:
                        view.setText(4, _dataInstance.StateInCommingPerOne);
                        value = String.format("%.1f", _dataInstance.AverageInComingPerOne);

                        if (_dataInstance.BussiTypeStatis0 != null) {
                            sub_name1 = _dataInstance.BussiTypeStatis0.TypeName;
                            sub_value1 = String.format("%.1f", _dataInstance.BussiTypeStatis0.AverageInComingPerOne);
                        }

                        if (_dataInstance.BussiTypeStatis1 != null) {
                            sub_name2 = _dataInstance.BussiTypeStatis1.TypeName;
                            sub_value2 = String.format("%.1f", _dataInstance.BussiTypeStatis1.AverageInComingPerOne);
                        }

                        if (_dataInstance.StageStatis != null) {
                            sub_name3 = _dataInstance.StageStatis.TypeName;
                            sub_value3 = String.format("%.1f", _dataInstance.StageStatis.AverageInComingPerOne);
                        }
                        break;
                    default: break;
                }
            }

            view.setText(2, value);
            // A group slot pair is written only when that group exists, so a missing group leaves
            // whatever text the view held before.
            if(_dataInstance != null && _dataInstance.BussiTypeStatis0 != null) {
                view.setText(6, sub_name1);
                view.setText(9, sub_value1);
            }

            if(_dataInstance != null && _dataInstance.BussiTypeStatis1 != null) {
                view.setText(7, sub_name2);
                view.setText(10, sub_value2);
            }

            if(_dataInstance != null && _dataInstance.StageStatis != null) {
                view.setText(8, sub_name3);
                view.setText(11, sub_value3);
            }
        }

        /**
         * One cached page: its root view, its summary view and its input panel.
         */
        public class ViewHolder {
            View container;
            BriefTextView briefTextView;
            StatisticInfoEditView infoEditPanel;
        }

        /**
         * Read by slidingUpListener to reach the current page's summary view.
         */
        public ViewHolder[] getViewCache() { return mViewCache;}

        @Override
        public int getCount() {
            return mViewCount;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches only; the view stays in mViewCache for the next instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == o;
        }
    }

    /**
     * Static page texts, each array indexed by pager position with five entries. Index 4 is
     * reached only on the manager-only page.
     */
    public static class STATISTIC_DATA_CAPTAIN
    {
        public static String[] TITLE = new String[] {"团队人数",
                "团队平均年龄",
                "成员平均入行时间" ,
                "成员平均在职时间",
                "成员人均创收能力"
        };

        public static String[] VALUE_LABEL = new String[] {"人",
                "岁",
                "年",
                "年",
                "万/人"
        };

        public static String[] TITLE2 = new String[] {"同类型团队平均人数",
                "同类型团队平均年龄",
                "同类型团队平均入行时间",
                "同类型团队平均在职时间",
                "同类型团队人均创收能力"
        };
    }

}
