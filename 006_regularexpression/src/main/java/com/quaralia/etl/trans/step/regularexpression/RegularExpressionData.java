/*
 * Holds one step copy's runtime state, filled on the first row: the checked column indexes, their
 * count and the compiled patterns, all matched by position.
 */
package com.quaralia.etl.trans.step.regularexpression;

import java.util.regex.Pattern;

import org.pentaho.di.trans.step.BaseStepData;
import org.pentaho.di.trans.step.StepDataInterface;

/**
 * 正则表达式校验组件数据类
 * 
 */
public class RegularExpressionData extends BaseStepData implements StepDataInterface {
    public int[] fieldnrs;
    public int                 fieldnr;
    public Pattern[] patterns;
}
