package Calendar.datepicker.cons;

/**
 * How many dates a picker lets the user select.
 */
public enum DPMode {
    SINGLE, // 单选模式
    MULTIPLE // 多选模式，区间选择模式
}
