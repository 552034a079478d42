/*
 * Holds the settings of the StringChange step, which are a list of field names and one JSON text
 * of replacement rules. It moves them between the transformation XML, the repository and the
 * dialog's getters and setters. loadXML and getXML use the same names/name and changeJson tags.
 * readRep and saveRep use one changeJson attribute plus indexed field_name attributes, so field
 * order survives both round trips. check compares the names with the incoming row layout, and
 * getStep and getStepData give the engine the runtime step and a data object. Each reader calls
 * allocate before it fills fieldName by index.
 */
package com.quaralia.etl.trans.step.stringchange;

import java.util.List;

import org.pentaho.di.core.CheckResult;
import org.pentaho.di.core.CheckResultInterface;
import org.pentaho.di.core.Const;
import org.pentaho.di.core.annotations.Step;
import org.pentaho.di.core.database.DatabaseMeta;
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

@Step(id = "StringChange", image = "StringChange.svg", i18nPackageName = "com.quaralia.etl.trans.step.stringchange", name = "StringChange.TransName", description = "StringChange.TransDescription", categoryDescription = "i18n:org.pentaho.di.trans.step:BaseStep.Category.Utility")
public class StringChangeMeta extends BaseStepMeta implements StepMetaInterface {

    private static Class<?> PKG = StringChangeMeta.class; // for i18n purposes

    /**
     * allocate, setDefault and both readers replace this array with a new one sized to the field
     * count; a zero-length array means no field is named.
     */
    private String[] fieldName;//需要替换字符的字段名

    /**
     * Kept as raw text: no method here parses it, they only copy it to and from XML and the
     * repository.
     */
    private String changeJson;//替换规则，ChangeJson 列表的 JSON

    @Override
    public void loadXML(Node stepnode, List<DatabaseMeta> databases, IMetaStore metaStore) throws KettleXMLException {
        // Any exception while reading the names block or the changeJson tag is rethrown as
        // KettleXMLException with the cause attached.
        try {
            Node names = XMLHandler.getSubNode(stepnode, "names");
            int nrfields = XMLHandler.countNodes(names, "name");
            // Sizes the array to the count of name children before the loop writes by index; three
            // name tags give slots 0 to 2.
            allocate(nrfields);
            for (int i = 0; i < nrfields; i++) {
                fieldName[i] = XMLHandler.getSubNodeByNr(names, "name", i).getTextContent();
            }
            changeJson = XMLHandler.getTagValue(stepnode, "changeJson");
        }
        catch (Exception e) {
            throw new KettleXMLException("Unable to load step info from XML", e);
        }
    }

    /**
     * Writes the tags loadXML reads, one name tag per entry in array order, so loading this output
     * gives back the same names and rules.
     */
    public String getXML() {
        StringBuffer retval = new StringBuffer();
        retval.append("    <names>" + Const.CR);
        // Needs fieldName to be allocated first, through setDefault or a reader, since its length
        // drives the loop.
        for (int i = 0; i < fieldName.length; i++) {
            retval.append("      " + XMLHandler.addTagValue("name", fieldName[i]));
        }
        retval.append("    </names>" + Const.CR);
        retval.append("    " + XMLHandler.addTagValue("changeJson", changeJson));
        return retval.toString();
    }

    @Override
    public Object clone() {
        // super.clone copies fields shallowly, so the array is cloned below to keep the copy's
        // field list apart; changeJson is an immutable String and can be shared.
        StringChangeMeta retval = (StringChangeMeta) super.clone();
        retval.fieldName = fieldName.clone();
        return retval;
    }

    public void allocate(int nrfields) {
        fieldName = new String[nrfields];
    }

    public void setDefault() {
        // Resets only the field list; changeJson keeps whatever value it had.
        allocate(0);
    }

    public void readRep(Repository rep, IMetaStore metaStore, ObjectId id_step, List<DatabaseMeta> databases)
            throws KettleException {
        try {
            // changeJson is read first, then the count of field_name attributes sizes the array,
            // and index i reads back what saveRep stored under index i.
            changeJson = rep.getStepAttributeString(id_step, "changeJson");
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
            rep.saveStepAttribute(id_transformation, id_step, "changeJson", changeJson);
            // Field i is written under index i of field_name, the order readRep reads back.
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
        // name check below never sees a null prev.
        if (prev == null || prev.size() == 0) {
            remarks.add(new CheckResult(CheckResult.TYPE_RESULT_WARNING,
                    BaseMessages.getString(PKG, "StringChangeMeta.CheckResult.NotReceivingFields"), stepMeta));
            return;
        }
        String missing = "";
        // Each configured name absent from prev is added on its own tab-indented line; names code
        // and memo with only code in the input give one line for memo.
        for (int i = 0; i < fieldName.length; i++) {
            if (prev.indexOfValue(fieldName[i]) < 0) {
                missing += "\t\t" + fieldName[i] + Const.CR;
            }
        }
        // An empty missing string, which includes the case of no configured names, gives an OK
        // remark; otherwise one error remark lists every missing name.
        remarks.add(missing.isEmpty()
                ? new CheckResult(CheckResult.TYPE_RESULT_OK, BaseMessages.getString(PKG, "StringChangeMeta.CheckResult.AllFieldsFound"), stepMeta)
                : new CheckResult(CheckResult.TYPE_RESULT_ERROR, BaseMessages.getString(PKG, "StringChangeMeta.CheckResult.FieldsNotFound", missing), stepMeta));
    }

    public StepInterface getStep(StepMeta stepMeta, StepDataInterface stepDataInterface, int cnr, TransMeta tr,
            Trans trans) {
        return new StringChange(stepMeta, stepDataInterface, cnr, tr, trans);
    }

    public StepDataInterface getStepData() {
        return new TransStatusLogData();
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

    public String getChangeJson() {
        return changeJson;
    }

    public void setChangeJson(String changeJson) {
        this.changeJson = changeJson;
    }
}
