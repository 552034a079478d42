/*
 * Holds the RelevanceRepair settings: JDBC connection details, a source and a target table, the
 * two join columns, the target column to read, a fallback value, and the input fields to repair.
 * loadXML and getXML, like readRep and saveRep, move the same set of values under the same keys.
 * The password is decrypted on every read and encrypted on every write. fieldName is sized by
 * allocate before each load fills it. check validates the field list against the incoming row
 * layout. getStep and getStepData build the runtime RelevanceRepair step and its
 * TransStatusLogData.
 */
package com.quaralia.etl.trans.step.relevancerepair;

import java.util.List;

import org.pentaho.di.core.CheckResult;
import org.pentaho.di.core.CheckResultInterface;
import org.pentaho.di.core.Const;
import org.pentaho.di.core.annotations.Step;
import org.pentaho.di.core.database.DatabaseMeta;
import org.pentaho.di.core.encryption.Encr;
import org.pentaho.di.core.exception.KettleException;
import org.pentaho.di.core.exception.KettleXMLException;
import org.pentaho.di.core.row.RowMetaInterface;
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
 * The id is the value a configuration's type element must carry, as the tests' RelevanceRepair
 * shows. The name and description are message keys resolved in the given package.
 */
@Step(id = "RelevanceRepair", image = "RelevanceRepair.svg", i18nPackageName = "com.quaralia.etl.trans.step.relevancerepair", name = "RelevanceRepair.TransName", description = "RelevanceRepair.TransDescription", categoryDescription = "i18n:org.pentaho.di.trans.step:BaseStep.Category.Utility")
public class RelevanceRepairMeta extends BaseStepMeta implements StepMetaInterface {

    /**
     * The class that BaseMessages uses to find the message bundle for check's remarks.
     */
    private static Class<?> PKG = RelevanceRepairMeta.class; // for i18n purposes

    /**
     * Stays null until setDefault, loadXML, readRep or setFieldName sets it. getXML, saveRep,
     * clone and check all dereference it.
     */
    private String[] fieldName;//需要修复的字段名

    private String url;//数据库连接地址

    private String driver;//JDBC 驱动类

    private String username;//数据库用户名

    private String password;//数据库密码，XML 与资源库中加密保存

    private String sTable;//源表

    private String tTable;//关联的目标表

    private String conField;//源表关联字段，也是输入中取值的字段

    private String conField2;//目标表关联字段

    private String targetField;//目标表中取值的字段

    /**
     * Kept as text whatever the repaired field's type; the tests pass "-1" for an integer field
     * and "2000-01-01" for a date field.
     */
    private String blankField;//目标值为空时使用的值

    @Override
    public void loadXML(Node stepnode, List<DatabaseMeta> databases, IMetaStore metaStore) throws KettleXMLException {
        try {
            url = XMLHandler.getTagValue(stepnode, "url");
            driver = XMLHandler.getTagValue(stepnode, "driver");
            username = XMLHandler.getTagValue(stepnode, "username");
            // Accepts both the encrypted form getXML writes and a plain value, such as the empty
            // password element the tests use.
            password = Encr.decryptPasswordOptionallyEncrypted(XMLHandler.getTagValue(stepnode, "password"));
            sTable = XMLHandler.getTagValue(stepnode, "sTable");
            tTable = XMLHandler.getTagValue(stepnode, "tTable");
            conField = XMLHandler.getTagValue(stepnode, "conField");
            conField2 = XMLHandler.getTagValue(stepnode, "conField2");
            targetField = XMLHandler.getTagValue(stepnode, "targetField");
            blankField = XMLHandler.getTagValue(stepnode, "blankField");
            // A configuration with no names element still loads, as the test with an empty field
            // list shows, leaving an empty array.
            Node names = XMLHandler.getSubNode(stepnode, "names");
            int nrfields = XMLHandler.countNodes(names, "name");
            // The array must exist at the counted size before the loop writes into it; any earlier
            // list is dropped.
            allocate(nrfields);
            for (int i = 0; i < nrfields; i++) {
                // Takes the raw text of the i-th name element, so surrounding whitespace is kept
                // as part of the name.
                fieldName[i] = XMLHandler.getSubNodeByNr(names, "name", i).getTextContent();
            }
        }
        catch (Exception e) {
            // Any failure while reading, including a missing node, surfaces as a
            // KettleXMLException with the cause attached.
            throw new KettleXMLException("Unable to load step info from XML", e);
        }
    }

    /**
     * Tag names match what loadXML reads, so output from here reloads to the same settings.
     */
    public String getXML() {
        StringBuffer retval = new StringBuffer();
        retval.append("    " + XMLHandler.addTagValue("url", url));
        retval.append("    " + XMLHandler.addTagValue("driver", driver));
        retval.append("    " + XMLHandler.addTagValue("username", username));
        // encryptPasswordIfNotUsingVariables leaves a value that holds a variable expression as
        // written, so it can still be substituted at run time.
        retval.append("    " + XMLHandler.addTagValue("password", Encr.encryptPasswordIfNotUsingVariables(password)));
        retval.append("    " + XMLHandler.addTagValue("sTable", sTable));
        retval.append("    " + XMLHandler.addTagValue("tTable", tTable));
        retval.append("    " + XMLHandler.addTagValue("conField", conField));
        retval.append("    " + XMLHandler.addTagValue("conField2", conField2));
        retval.append("    " + XMLHandler.addTagValue("targetField", targetField));
        retval.append("    " + XMLHandler.addTagValue("blankField", blankField));
        // The names wrapper is written even for an empty list, so a reload yields an empty array
        // rather than a missing element.
        retval.append("    <names>" + Const.CR);
        for (int i = 0; i < fieldName.length; i++) {
            retval.append("      " + XMLHandler.addTagValue("name", fieldName[i]));
        }
        retval.append("    </names>" + Const.CR);
        return retval.toString();
    }

    @Override
    public Object clone() {
        // super.clone copies fields shallowly. The array is cloned so that edits through the
        // copy's fieldName leave this instance's array untouched, while the immutable strings can
        // be shared.
        RelevanceRepairMeta retval = (RelevanceRepairMeta) super.clone();
        retval.fieldName = fieldName.clone();
        return retval;
    }

    /**
     * The new array is filled with nulls; zero gives an empty array, not null.
     */
    public void allocate(int nrfields) {
        fieldName = new String[nrfields];
    }

    /**
     * Only the field list is reset; the connection and table settings keep their current values.
     */
    public void setDefault() {
        allocate(0);
    }

    public void readRep(Repository rep, IMetaStore metaStore, ObjectId id_step, List<DatabaseMeta> databases)
            throws KettleException {
        try {
            url = rep.getStepAttributeString(id_step, "url");
            driver = rep.getStepAttributeString(id_step, "driver");
            username = rep.getStepAttributeString(id_step, "username");
            password = Encr.decryptPasswordOptionallyEncrypted(rep.getStepAttributeString(id_step, "password"));
            sTable = rep.getStepAttributeString(id_step, "sTable");
            tTable = rep.getStepAttributeString(id_step, "tTable");
            conField = rep.getStepAttributeString(id_step, "conField");
            conField2 = rep.getStepAttributeString(id_step, "conField2");
            targetField = rep.getStepAttributeString(id_step, "targetField");
            blankField = rep.getStepAttributeString(id_step, "blankField");
            // Field names are stored as indexed field_name attributes; their count sets the array
            // size, mirroring the loop in saveRep.
            int nrfields = rep.countNrStepAttributes(id_step, "field_name");
            allocate(nrfields);
            for (int i = 0; i < nrfields; i++) {
                fieldName[i] = rep.getStepAttributeString(id_step, i, "field_name");
            }
        }
        catch (Exception e) {
            throw new KettleException("Unexpected error reading step information from the repository", e);
        }
    }

    public void saveRep(Repository rep, IMetaStore metaStore, ObjectId id_transformation, ObjectId id_step)
            throws KettleException {
        try {
            rep.saveStepAttribute(id_transformation, id_step, "url", url);
            rep.saveStepAttribute(id_transformation, id_step, "driver", driver);
            rep.saveStepAttribute(id_transformation, id_step, "username", username);
            // Same encryption as getXML, so readRep decrypts both sources alike.
            rep.saveStepAttribute(id_transformation, id_step, "password", Encr.encryptPasswordIfNotUsingVariables(password));
            rep.saveStepAttribute(id_transformation, id_step, "sTable", sTable);
            rep.saveStepAttribute(id_transformation, id_step, "tTable", tTable);
            rep.saveStepAttribute(id_transformation, id_step, "conField", conField);
            rep.saveStepAttribute(id_transformation, id_step, "conField2", conField2);
            rep.saveStepAttribute(id_transformation, id_step, "targetField", targetField);
            rep.saveStepAttribute(id_transformation, id_step, "blankField", blankField);
            for (int i = 0; i < fieldName.length; i++) {
                // One indexed attribute per name, at positions 0 to n-1, matching what readRep
                // counts.
                rep.saveStepAttribute(id_transformation, id_step, i, "field_name", fieldName[i]);
            }
        }
        catch (Exception e) {
            throw new KettleException("Unable to save step information to the repository for id_step=" + id_step, e);
        }
    }

    /**
     * Warns when no fields come in, else reports the configured fields missing from the input.
     */
    public void check(List<CheckResultInterface> remarks, TransMeta transMeta, StepMeta stepMeta, RowMetaInterface prev,
            String[] input, String[] output, RowMetaInterface info, VariableSpace space, Repository repository,
            IMetaStore metaStore) {
        // With no incoming fields there is nothing to match against, so only a warning is added
        // and the field check is skipped.
        if (prev == null || prev.size() == 0) {
            remarks.add(new CheckResult(CheckResult.TYPE_RESULT_WARNING,
                    BaseMessages.getString(PKG, "RelevanceRepairMeta.CheckResult.NotReceivingFields"), stepMeta));
            return;
        }
        // Collects each absent name on its own tab-indented line; the result becomes the parameter
        // of the error message.
        String missing = "";
        for (int i = 0; i < fieldName.length; i++) {
            // Example: names {name, age} against input id,name leaves missing as two tabs, "age"
            // and a line break, which gives an error remark.
            if (prev.indexOfValue(fieldName[i]) < 0) {
                missing += "\t\t" + fieldName[i] + Const.CR;
            }
        }
        // Exactly one remark is added after the warning branch: OK when no name is missing,
        // otherwise ERROR. An empty field list is therefore always OK.
        remarks.add(missing.isEmpty()
                ? new CheckResult(CheckResult.TYPE_RESULT_OK, BaseMessages.getString(PKG, "RelevanceRepairMeta.CheckResult.AllFieldsFound"), stepMeta)
                : new CheckResult(CheckResult.TYPE_RESULT_ERROR, BaseMessages.getString(PKG, "RelevanceRepairMeta.CheckResult.FieldsNotFound", missing), stepMeta));
    }

    public StepInterface getStep(StepMeta stepMeta, StepDataInterface stepDataInterface, int cnr, TransMeta tr,
            Trans trans) {
        // A new step object is built for each copy number cnr.
        return new RelevanceRepair(stepMeta, stepDataInterface, cnr, tr, trans);
    }

    public StepDataInterface getStepData() {
        // The data object handed to each step copy is a TransStatusLogData.
        return new TransStatusLogData();
    }

    public String[] getFieldName() {
        return fieldName;
    }

    public void setFieldName(String[] fieldName) {
        this.fieldName = fieldName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getsTable() {
        return sTable;
    }

    public void setsTable(String sTable) {
        this.sTable = sTable;
    }

    public String gettTable() {
        return tTable;
    }

    public void settTable(String tTable) {
        this.tTable = tTable;
    }

    public String getConField() {
        return conField;
    }

    public void setConField(String conField) {
        this.conField = conField;
    }

    public String getConField2() {
        return conField2;
    }

    public void setConField2(String conField2) {
        this.conField2 = conField2;
    }

    public String getTargetField() {
        return targetField;
    }

    public void setTargetField(String targetField) {
        this.targetField = targetField;
    }

    public String getBlankField() {
        return blankField;
    }

    public void setBlankField(String blankField) {
        this.blankField = blankField;
    }
}
