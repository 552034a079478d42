/*
 * Holds the settings of the BtxaWartermark step, all kept as text: a list of field names, source
 * and destination organisation, catalog, table name and batchNum. loadXML and getXML use the same
 * tags. readRep and saveRep store the same values as step attributes, with names under indexed
 * field_name entries, so field order survives both round trips. check compares the configured
 * names with the incoming layout, and getMetadataFields adjusts the storage type of matching
 * fields in a row layout. getStep and getStepData create the runtime step and its data object.
 */
package com.quaralia.etl.trans.steps.btxawartermark;

import java.util.List;

import org.pentaho.di.core.CheckResult;
import org.pentaho.di.core.CheckResultInterface;
import org.pentaho.di.core.Const;
import org.pentaho.di.core.annotations.Step;
import org.pentaho.di.core.database.DatabaseMeta;
import org.pentaho.di.core.exception.KettleException;
import org.pentaho.di.core.exception.KettleXMLException;
import org.pentaho.di.core.row.RowMetaInterface;
import org.pentaho.di.core.row.ValueMetaInterface;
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

@Step(id = "BtxaWartermark", image = "BtxaWartermark.svg", i18nPackageName = "com.quaralia.etl.trans.steps.btxawartermark", name = "BtxaWartermark.TransName", description = "BtxaWartermark.TransDescription", categoryDescription = "i18n:org.pentaho.di.trans.step:BaseStep.Category.Transform")
public class BtxaWartermarkMeta extends BaseStepMeta implements StepMetaInterface {

    private static Class<?> PKG = BtxaWartermarkMeta.class; // for i18n purposes

    /**
     * allocate, setDefault and both readers replace it; entries follow the order of the name tags
     * or of the attribute indexes.
     */
    private String[] fieldName;//需要脱敏的字段名

    private String sourceOrg;//源机构

    private String destOrg;//目标机构

    private String catalog;//目录

    private String tableName;//表名

    /**
     * Stored as text and never parsed here, so any value is kept exactly as written.
     */
    private String batchNum;//每批脱敏的行数

    @Override
    public void loadXML(Node stepnode, List<DatabaseMeta> databases, IMetaStore metaStore) throws KettleXMLException {
        // The five text tags are read first, then the names; any exception, including from the
        // names block, is rethrown as KettleXMLException.
        try {
            sourceOrg = XMLHandler.getTagValue(stepnode, "sourceOrg");
            destOrg = XMLHandler.getTagValue(stepnode, "destOrg");
            catalog = XMLHandler.getTagValue(stepnode, "catalog");
            tableName = XMLHandler.getTagValue(stepnode, "tableName");
            batchNum = XMLHandler.getTagValue(stepnode, "batchNum");
            Node names = XMLHandler.getSubNode(stepnode, "names");
            int nrfields = XMLHandler.countNodes(names, "name");
            // Sizes the array to the count of name children so each one can be written at its own
            // index.
            allocate(nrfields);
            for (int i = 0; i < nrfields; i++) {
                // getTextContent returns the element's whole text, so whitespace inside a name tag
                // stays part of the name.
                fieldName[i] = XMLHandler.getSubNodeByNr(names, "name", i).getTextContent();
            }
        }
        catch (Exception e) {
            throw new KettleXMLException("Unable to load step info from XML", e);
        }
    }

    /**
     * Writes the five text tags and then the names block, the layout loadXML reads back.
     */
    public String getXML() {
        StringBuffer retval = new StringBuffer();
        retval.append("    " + XMLHandler.addTagValue("sourceOrg", sourceOrg));
        retval.append("    " + XMLHandler.addTagValue("destOrg", destOrg));
        retval.append("    " + XMLHandler.addTagValue("catalog", catalog));
        retval.append("    " + XMLHandler.addTagValue("tableName", tableName));
        retval.append("    " + XMLHandler.addTagValue("batchNum", batchNum));
        retval.append("    <names>" + Const.CR);
        // Each name becomes its own name tag; an empty array still writes an empty names element,
        // which loads back as zero fields.
        for (int i = 0; i < fieldName.length; i++) {
            retval.append("      " + XMLHandler.addTagValue("name", fieldName[i]));
        }
        retval.append("    </names>" + Const.CR);
        return retval.toString();
    }

    @Override
    public Object clone() {
        BtxaWartermarkMeta retval = (BtxaWartermarkMeta) super.clone();
        // super.clone shares the array, so it is cloned to keep the copy's field list apart; the
        // text settings are immutable Strings and can be shared.
        retval.fieldName = fieldName.clone();
        return retval;
    }

    public void allocate(int nrfields) {
        fieldName = new String[nrfields];
    }

    public void setDefault() {
        // Resets only the field list; the five text settings keep their values.
        allocate(0);
    }

    public void readRep(Repository rep, IMetaStore metaStore, ObjectId id_step, List<DatabaseMeta> databases)
            throws KettleException {
        try {
            // The five text attributes are read first, then the count of field_name attributes
            // sizes the array before the indexed reads.
            sourceOrg = rep.getStepAttributeString(id_step, "sourceOrg");
            destOrg = rep.getStepAttributeString(id_step, "destOrg");
            catalog = rep.getStepAttributeString(id_step, "catalog");
            tableName = rep.getStepAttributeString(id_step, "tableName");
            batchNum = rep.getStepAttributeString(id_step, "batchNum");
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
            rep.saveStepAttribute(id_transformation, id_step, "sourceOrg", sourceOrg);
            rep.saveStepAttribute(id_transformation, id_step, "destOrg", destOrg);
            rep.saveStepAttribute(id_transformation, id_step, "catalog", catalog);
            rep.saveStepAttribute(id_transformation, id_step, "tableName", tableName);
            rep.saveStepAttribute(id_transformation, id_step, "batchNum", batchNum);
            // Field i is saved under index i of field_name, the order readRep reads back.
            for (int i = 0; i < fieldName.length; i++) {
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
        // With no layout from earlier steps one warning is added and the method returns, so the
        // name check never sees a null prev.
        if (prev == null || prev.size() == 0) {
            remarks.add(new CheckResult(CheckResult.TYPE_RESULT_WARNING,
                    BaseMessages.getString(PKG, "BtxaWartermarkMeta.CheckResult.NotReceivingFields"), stepMeta));
            return;
        }
        // Collects each configured name absent from prev on a tab-indented line; names a and b
        // with only a present give one line for b.
        String missing = "";
        for (int i = 0; i < fieldName.length; i++) {
            if (prev.indexOfValue(fieldName[i]) < 0) {
                missing += "\t\t" + fieldName[i] + Const.CR;
            }
        }
        // An empty list, which includes the case of no configured names, gives OK; otherwise one
        // error remark lists every missing name.
        remarks.add(missing.isEmpty()
                ? new CheckResult(CheckResult.TYPE_RESULT_OK, BaseMessages.getString(PKG, "BtxaWartermarkMeta.CheckResult.AllFieldsFound"), stepMeta)
                : new CheckResult(CheckResult.TYPE_RESULT_ERROR, BaseMessages.getString(PKG, "BtxaWartermarkMeta.CheckResult.FieldsNotFound", missing), stepMeta));
    }

    public StepInterface getStep(StepMeta stepMeta, StepDataInterface stepDataInterface, int cnr, TransMeta tr,
            Trans trans) {
        return new BtxaWartermark(stepMeta, stepDataInterface, cnr, tr, trans);
    }

    public StepDataInterface getStepData() {
        return new BtxaWartermarkData();
    }

    public String[] getFieldName() {
        return fieldName;
    }

    /**
     * Stores the array as passed, without a copy, so later edits by the caller show in this meta.
     */
    public void setFieldName(String[] fieldName) {
        this.fieldName = fieldName;
    }

    public String getSourceOrg() {
        return sourceOrg;
    }

    public void setSourceOrg(String sourceOrg) {
        this.sourceOrg = sourceOrg;
    }

    public String getDestOrg() {
        return destOrg;
    }

    public void setDestOrg(String destOrg) {
        this.destOrg = destOrg;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getBatchNum() {
        return batchNum;
    }

    public void setBatchNum(String batchNum) {
        this.batchNum = batchNum;
    }

    /**
     * Masked values keep each field's type, so the layout stays as it came; the named fields hold
     * plain values after masking, so their storage is normal.
     */
    public void getMetadataFields(RowMetaInterface inputRowMeta, String[] fieldNames, String name, VariableSpace space) {
        // Walks the fieldNames argument, not this meta's fieldName array, and skips any name not
        // in the layout.
        for (int i = 0; i < fieldNames.length; i++) {
            int idx = inputRowMeta.indexOfValue(fieldNames[i]);
            if (idx >= 0) {
                // Changes the layout in place and returns nothing; names a and b with only b
                // present set just b's storage to normal.
                inputRowMeta.getValueMeta(idx).setStorageType(ValueMetaInterface.STORAGE_TYPE_NORMAL);
            }
        }
    }
}
