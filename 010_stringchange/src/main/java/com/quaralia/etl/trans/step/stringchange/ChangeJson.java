/*
 * Holds one replacement rule read from the step's JSON setting: each string in changeFileds that
 * occurs in a field value is replaced by changeResult.
 */
package com.quaralia.etl.trans.step.stringchange;

/**
 * 字符操作json表达实体类
 */
public class ChangeJson
{
    private String changeResult;
    private String[] changeFileds;
    
    public String getChangeResult() {
        return changeResult;
    }
    public void setChangeResult(String changeResult) {
        this.changeResult = changeResult;
    }
    public String[] getChangeFileds() {
        return changeFileds;
    }
    public void setChangeFileds(String[] changeFileds) {
        this.changeFileds = changeFileds;
    }
    
    
}
