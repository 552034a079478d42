/*
 * Holds the settings of the DateChange step: the names of the fields to convert and optional parse
 * formats. It also holds a status, an operate type and a table name, which this class stores and
 * round-trips but does not otherwise use. readData and getXML read and write the same XML
 * elements, and readRep and saveRep the same indexed repository attributes, so a saved step loads
 * back with its fields in order. check reports missing input fields and missing input hops, and
 * getMetadataFields retypes the named fields to Date in a row meta. getStep and getStepData create
 * the DateChange worker and the TransStatusLogData it casts its data to.
 */
package com.quaralia.etl.trans.step.datechange;

import java.util.List;

import org.pentaho.di.core.CheckResult;
import org.pentaho.di.core.CheckResultInterface;
import org.pentaho.di.core.Const;
import org.pentaho.di.core.annotations.Step;
import org.pentaho.di.core.database.DatabaseMeta;
import org.pentaho.di.core.exception.KettleException;
import org.pentaho.di.core.exception.KettlePluginException;
import org.pentaho.di.core.exception.KettleXMLException;
import org.pentaho.di.core.row.RowMetaInterface;
import org.pentaho.di.core.row.ValueMetaInterface;
import org.pentaho.di.core.row.value.ValueMetaBase;
import org.pentaho.di.core.row.value.ValueMetaFactory;
import org.pentaho.di.core.variables.VariableSpace;
import org.pentaho.di.core.xml.XMLHandler;
import org.pentaho.di.i18n.BaseMessages;
import org.pentaho.di.repository.ObjectId;
import org.pentaho.di.repository.Repository;
import org.pentaho.di.trans.Trans;
import org.pentaho.di.trans.TransMeta;
import org.pentaho.di.trans.step.BaseStepMeta;
import org.pentaho.di.trans.step.StepDataInterface;
import org.pentaho.di.trans.step.StepInterface;
import org.pentaho.di.trans.step.StepMeta;
import org.pentaho.di.trans.step.StepMetaInterface;
import org.pentaho.metastore.api.IMetaStore;
import org.w3c.dom.Node;

/**
 * Registers the step with Kettle under the Utility category; its name and description are message
 * keys looked up in the bundle named by i18nPackageName.
 */
@Step(id = "DateChange", image = "TransStatusLog.svg", i18nPackageName = "com.quaralia.etl.trans.step.datechange.DateChange", name = "DateChange.TransName", description = "DateChange.TransDescription", categoryDescription = "i18n:org.pentaho.di.trans.step:BaseStep.Category.Utility")
public class DateChangeMeta extends BaseStepMeta implements StepMetaInterface {

    private static Class<?> PKG = DateChangeMeta.class; // for i18n purposes

    private String[] fieldName;//需要转换的字段名

    /**
     * Extra parse patterns for DateChange, tried after its fixed pattern. Null or empty means
     * none, and clone, getXML and saveRep all skip a null array.
     */
    private String[] format;//需要转换的时间格式

    /**
     * Display codes shared by all instances. setDefault takes index 0 as a new step's status, and
     * setTransStatusCodes replaces the array for every instance.
     */
    public static String[] transStatusCodes = { "交换中", "已交换", "交换失败" };

    private String transStatus;

    /**
     * Same role for operate types: setDefault picks index 0 for a new step.
     */
    public static String[] operateTypeCodes = { "新增", "修改", "删除", "无" };

    private String operateType;

    private String tablename;

    @Override
    public void loadXML(Node stepnode, List<DatabaseMeta> databases, IMetaStore metaStore) throws KettleXMLException {
        // databases and metaStore are not used; all settings come from the step node.
        readData(stepnode);
    }

    @Override
    public Object clone() {
        // Requires fieldName to be set. Field names are copied into a newly allocated array, and
        // format into its own array only when it is non-empty.
        DateChangeMeta retval = (DateChangeMeta) super.clone();

        int nrfields = fieldName.length;

        // allocate gives retval its own fieldName array, so later edits to one copy's names do not
        // reach the other.
        retval.allocate(nrfields);

        System.arraycopy(fieldName, 0, retval.fieldName, 0, nrfields);

        if (null != format && 0 != format.length) {
            int formatNrfields = format.length;
            retval.format = new String[formatNrfields];
            System.arraycopy(format, 0, retval.format, 0, formatNrfields);
        }

        return retval;
    }

    /**
     * Replaces fieldName with a new array of nulls of the given size; format is left as it is.
     */
    public void allocate(int nrfields) {
        fieldName = new String[nrfields];
    }

    public String[] getFieldName() {
        return fieldName;
    }

    public void setFieldName(String[] fieldName) {
        this.fieldName = fieldName;
    }

    public String getTablename() {
        return tablename;
    }

    public void setTablename(String tableName) {
        this.tablename = tableName;
    }

    private void readData(Node stepnode) throws KettleXMLException {
        try {

            Node names = XMLHandler.getSubNode(stepnode, "names");
            int nrfields = XMLHandler.countNodes(names, "name");
            // Field i comes from the i-th name child, so the configured order survives a save and
            // load.
            fieldName = new String[nrfields];

            for (int i = 0; i < nrfields; i++) {
                Node fnode = XMLHandler.getSubNodeByNr(names, "name", i);
                fieldName[i] = fnode.getTextContent();
            }

            Node formats = XMLHandler.getSubNode(stepnode, "formats");
            int formatNrfields = XMLHandler.countNodes(formats, "format");
            // format is always a fresh array here. It is empty when the step has no formats block,
            // which DateChange treats the same as no extra patterns.
            format = new String[formatNrfields];

            for (int i = 0; i < formatNrfields; i++) {
                Node fnode = XMLHandler.getSubNodeByNr(formats, "format", i);
                format[i] = fnode.getTextContent();
            }

            transStatus = XMLHandler.getTagValue(stepnode, "transStatus");
            operateType = XMLHandler.getTagValue(stepnode, "operateType");
            tablename = XMLHandler.getTagValue(stepnode, "tablename");

        }
        catch (Exception e) {
            // Any exception while reading the node is wrapped here.
            throw new KettleXMLException("Unable to load step info from XML", e);
        }
    }

    /**
     * The names block, status, operate type and table name are always written. The formats block is
     * written only when formats exist, and readData reads these same element names.
     */
    public String getXML() {
        StringBuffer retval = new StringBuffer();

        retval.append("    <names>" + Const.CR);
        // fieldName must be non-null here; setDefault, readData and readRep each leave an array in
        // place.
        for (int i = 0; i < fieldName.length; i++) {
            retval.append("        " + XMLHandler.addTagValue("name", fieldName[i]));

        }
        retval.append("      </names>" + Const.CR);

        if (null != format && 0 != format.length) {
            retval.append("    <formats>" + Const.CR);
            for (int i = 0; i < format.length; i++) {
                retval.append("        " + XMLHandler.addTagValue("format", format[i]));
            }
            retval.append("      </formats>" + Const.CR);
        }
        retval.append("    " + XMLHandler.addTagValue("transStatus", transStatus));
        retval.append("    " + XMLHandler.addTagValue("operateType", operateType));
        retval.append("    " + XMLHandler.addTagValue("tablename", tablename));
        return retval.toString();
    }

    public void setDefault() {

        transStatus = transStatusCodes[0];
        operateType = operateTypeCodes[0];
        // nrfields stays 0, so a new step starts with an empty field list and the loop body does
        // not run; format is not touched.
        int i, nrfields = 0;

        allocate(nrfields);

        for (i = 0; i < nrfields; i++) {
            fieldName[i] = "field" + i;
        }

    }

    /**
     * Field names and formats come back in index order from the indexed field_name and format
     * attributes. Any repository error is wrapped in KettleException.
     */
    public void readRep(Repository rep, IMetaStore metaStore, ObjectId id_step, List<DatabaseMeta> databases)
            throws KettleException {
        try {
            transStatus = rep.getStepAttributeString(id_step, "transStatus");
            operateType = rep.getStepAttributeString(id_step, "operateType");
            tablename = rep.getStepAttributeString(id_step, "tablename");

            // The count of field_name attributes sets the array size, and each name is read back
            // by its index.
            int nrfields = rep.countNrStepAttributes(id_step, "field_name");

            allocate(nrfields);

            for (int i = 0; i < nrfields; i++) {
                fieldName[i] = rep.getStepAttributeString(id_step, i, "field_name");

            }

            // format is always rebuilt, as an empty array when no format attributes were saved.
            format = new String[rep.countNrStepAttributes(id_step, "format")];
            for (int i = 0; i < format.length; i++) {
                format[i] = rep.getStepAttributeString(id_step, i, "format");
            }
        }
        catch (Exception e) {
            throw new KettleException("Unexpected error reading step information from the repository", e);
        }
    }

    /**
     * Field i is saved under index i of field_name and format i under index i of format, which is
     * the order readRep reads back.
     */
    public void saveRep(Repository rep, IMetaStore metaStore, ObjectId id_transformation, ObjectId id_step)
            throws KettleException {
        try {
            rep.saveStepAttribute(id_transformation, id_step, "transStatus", transStatus);
            rep.saveStepAttribute(id_transformation, id_step, "operateType", operateType);
            rep.saveStepAttribute(id_transformation, id_step, "tablename", tablename);

            for (int i = 0; i < fieldName.length; i++) {
                rep.saveStepAttribute(id_transformation, id_step, i, "field_name", fieldName[i]);

            }

            // A null format array saves nothing, and readRep then loads an empty array.
            for (int i = 0; null != format && i < format.length; i++) {
                rep.saveStepAttribute(id_transformation, id_step, i, "format", format[i]);
            }

        }
        catch (Exception e) {
            throw new KettleException(
                    "Unable to save step information to the repository for id_step=" + id_step, e);
        }
    }

    /**
     * Adds remarks in two independent parts: one about the incoming fields in prev, one about the
     * input hops in input. Example: with prev holding fields a and b and fieldName {a, c}, the
     * first part adds an OK remark for the received fields and one error listing c. With fieldName
     * empty, it adds a warning instead of the error.
     */
    public void check(List<CheckResultInterface> remarks, TransMeta transMeta, StepMeta stepMeta, RowMetaInterface prev,
            String[] input, String[] output, RowMetaInterface info, VariableSpace space, Repository repository,
            IMetaStore metaStore) {
        CheckResult cr;
        // A null or empty prev gives only a warning, and no field names are checked.
        if (prev != null && prev.size() != 0) {
            cr = new CheckResult(CheckResult.TYPE_RESULT_OK, BaseMessages.getString(PKG,
                    "TransStatusLogMeta.CheckResult.StepRecevingData", prev.size() + ""), stepMeta); //$NON-NLS-1$
            remarks.add(cr);
            String error_message = "";
            boolean error_found = false;

            // 检查需要转换的字段是否都在输入中
            for (int i = 0; i < fieldName.length; i++) {
                // indexOfValue returns a negative index when no field has that name; each such
                // name is added to one error message on its own line.
                int idx = prev.indexOfValue(fieldName[i]);
                if (idx < 0) {
                    error_message += "\t\t" + fieldName[i] + Const.CR;
                    error_found = true;
                }
            }
            if (error_found) {
                error_message = BaseMessages.getString(PKG, "TransStatusLogMeta.CheckResult.FieldsFound",
                        error_message); //$NON-NLS-1$

                cr = new CheckResult(CheckResult.TYPE_RESULT_ERROR, error_message, stepMeta);
                remarks.add(cr);
            }
            else {
                if (fieldName.length > 0) {
                    cr = new CheckResult(CheckResult.TYPE_RESULT_OK,
                            BaseMessages.getString(PKG, "TransStatusLogMeta.CheckResult.AllFieldsFound"), stepMeta); //$NON-NLS-1$
                    remarks.add(cr);
                }
                else {
                    cr = new CheckResult(CheckResult.TYPE_RESULT_WARNING,
                            BaseMessages.getString(PKG, "TransStatusLogMeta.CheckResult.NoFieldsEntered"), stepMeta); //$NON-NLS-1$

                    remarks.add(cr);
                }
            }
        }
        else {
            CheckResult cr1 = new CheckResult(CheckResult.TYPE_RESULT_WARNING,
                    BaseMessages.getString(PKG, "TransStatusLogMeta.CheckResult.NotReceivingFields"), stepMeta); //$NON-NLS-1$

            remarks.add(cr1);
        }

        // See if we have input streams leading to this step!
        if (input.length > 0) {
            cr = new CheckResult(CheckResult.TYPE_RESULT_OK,
                    BaseMessages.getString(PKG, "TransStatusLogMeta.CheckResult.StepRecevingData2"), stepMeta); //$NON-NLS-1$

            remarks.add(cr);
        }
        else {
            cr = new CheckResult(CheckResult.TYPE_RESULT_ERROR,
                    BaseMessages.getString(PKG, "TransStatusLogMeta.CheckResult.NoInputReceivedFromOtherSteps"), stepMeta); //$NON-NLS-1$

            remarks.add(cr);
        }
    }

    /**
     * Retypes to Date, in place, each listed field that inputRowMeta contains; names it does not
     * contain are skipped without a remark. DateChange passes a clone of its input meta, so the
     * input keeps its types.
     */
    public void getMetadataFields(RowMetaInterface inputRowMeta, String[] fieldNames, String name, VariableSpace space)
            throws KettlePluginException {

        for (int i = 0; i < fieldNames.length; i++) {
            int idx = inputRowMeta.indexOfValue(fieldNames[i]);

            boolean metaTypeChangeUsesNewTypeDefaults = false;
            if (space != null) {
                // The compatibility variable defaults to N and is read once per field.
                metaTypeChangeUsesNewTypeDefaults = ValueMetaBase.convertStringToBoolean(space
                        .getVariable("KETTLE_COMPATIBILITY_SELECT_VALUES_TYPE_CHANGE_USES_TYPE_DEFAULTS", "N")); //$NON-NLS-1$
            }

            // On to the metadata...
            if (idx >= 0) {
                ValueMetaInterface v = inputRowMeta.getValueMeta(idx);
                // With N the new Date meta is built from the old one; with Y it is made from the
                // name alone, so it has the Date type's defaults.
                if (!metaTypeChangeUsesNewTypeDefaults) {
                    v = ValueMetaFactory.cloneValueMeta(v, ValueMetaInterface.TYPE_DATE);
                }
                else {
                    v = ValueMetaFactory.createValueMeta(v.getName(), ValueMetaInterface.TYPE_DATE);
                }
                inputRowMeta.setValueMeta(idx, v);
                // Storage is set to normal because converted cells hold Date objects, not the
                // input's original storage form.
                v.setStorageType(ValueMetaInterface.STORAGE_TYPE_NORMAL);
            }

        }

    }

    public StepInterface getStep(StepMeta stepMeta, StepDataInterface stepDataInterface, int cnr, TransMeta tr,
            Trans trans) {
        return new DateChange(stepMeta, stepDataInterface, cnr, tr, trans);
    }

    /**
     * DateChange casts its step data to TransStatusLogData, so this type must match.
     */
    public StepDataInterface getStepData() {
        return new TransStatusLogData();
    }

    public static String[] getTransStatusCodes() {
        return transStatusCodes;
    }

    /**
     * Replaces the shared array for every instance of this class.
     */
    public static void setTransStatusCodes(String[] transStatusCodes) {
        DateChangeMeta.transStatusCodes = transStatusCodes;
    }

    public String getTransStatus() {
        return transStatus;
    }

    public void setTransStatus(String transStatus) {
        this.transStatus = transStatus;
    }

    public static String[] getOperateTypeCodes() {
        return operateTypeCodes;
    }

    public static void setOperateTypeCodes(String[] operateTypeCodes) {
        DateChangeMeta.operateTypeCodes = operateTypeCodes;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String[] getFormat() {
        return format;
    }

    public void setFormat(String[] format) {
        this.format = format;
    }

}
