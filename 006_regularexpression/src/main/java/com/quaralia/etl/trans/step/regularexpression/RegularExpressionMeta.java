/*
 * Holds the RegularExpression step's settings as two parallel arrays, a field name and its regular
 * expression at the same index. It moves them between step XML, the repository and clones. loadXML
 * and readRep size both arrays with allocate before filling them. getXML and saveRep walk
 * fieldName's length and read regular at the same index. check compares the names with the
 * incoming row meta, getStep builds the RegularExpression worker, and getStepData supplies a
 * RegularExpressionData.
 */
package com.quaralia.etl.trans.step.regularexpression;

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

@Step(id = "RegularExpression", image = "RegularExpression.svg", i18nPackageName = "com.quaralia.etl.trans.step.regularexpression", name = "RegularExpression.TransName", description = "RegularExpression.TransDescription", categoryDescription = "i18n:org.pentaho.di.trans.step:BaseStep.Category.Utility")
public class RegularExpressionMeta extends BaseStepMeta implements StepMetaInterface {

    private static Class<?> PKG = RegularExpressionMeta.class; // for i18n purposes

    /**
     * Both arrays must be equal in length, since getXML and saveRep read regular[i] for every
     * index of fieldName.
     */
    private String[] fieldName;//校验字段名

    /**
     * Stored as the raw pattern text; nothing in this class compiles or validates it.
     */
    private String[] regular;//正则表达式，与字段名按下标对应

    @Override
    public void loadXML(Node stepnode, List<DatabaseMeta> databases, IMetaStore metaStore) throws KettleXMLException {
        try {
            Node fields = XMLHandler.getSubNode(stepnode, "fields");
            // One rule per <field> node, in document order; a <fields> block with three <field>
            // nodes yields arrays of three.
            int nrfields = XMLHandler.countNodes(fields, "field");
            allocate(nrfields);
            for (int i = 0; i < nrfields; i++) {
                Node fnode = XMLHandler.getSubNodeByNr(fields, "field", i);
                fieldName[i] = XMLHandler.getTagValue(fnode, "name");
                regular[i] = XMLHandler.getTagValue(fnode, "regular");
            }
        }
        catch (Exception e) {
            throw new KettleXMLException("Unable to load step info from XML", e);
        }
    }

    /**
     * Emits only the <fields> block; the enclosing step element comes from the caller, and that is
     * where loadXML looks for <fields>.
     */
    public String getXML() {
        StringBuffer retval = new StringBuffer();
        retval.append("    <fields>" + Const.CR);
        for (int i = 0; i < fieldName.length; i++) {
            retval.append("      <field>" + Const.CR);
            retval.append("        " + XMLHandler.addTagValue("name", fieldName[i]));
            retval.append("        " + XMLHandler.addTagValue("regular", regular[i]));
            retval.append("      </field>" + Const.CR);
        }
        retval.append("    </fields>" + Const.CR);
        return retval.toString();
    }

    @Override
    public Object clone() {
        // super.clone shares the arrays, so both are cloned to keep edits to the copy out of this
        // object.
        RegularExpressionMeta retval = (RegularExpressionMeta) super.clone();
        retval.fieldName = fieldName.clone();
        retval.regular = regular.clone();
        return retval;
    }

    /**
     * Both arrays are replaced together with nrfields nulls, which keeps their lengths equal.
     */
    public void allocate(int nrfields) {
        fieldName = new String[nrfields];
        regular = new String[nrfields];
    }

    public void setDefault() {
        // No rules by default, so check finds nothing missing when fields do come in.
        allocate(0);
    }

    public void readRep(Repository rep, IMetaStore metaStore, ObjectId id_step, List<DatabaseMeta> databases)
            throws KettleException {
        try {
            // The number of field_name attributes fixes the rule count, and regular is read at
            // each of those indices.
            int nrfields = rep.countNrStepAttributes(id_step, "field_name");
            allocate(nrfields);
            for (int i = 0; i < nrfields; i++) {
                fieldName[i] = rep.getStepAttributeString(id_step, i, "field_name");
                regular[i] = rep.getStepAttributeString(id_step, i, "regular");
            }
        }
        catch (Exception e) {
            throw new KettleException("Unexpected error reading step information from the repository", e);
        }
    }

    public void saveRep(Repository rep, IMetaStore metaStore, ObjectId id_transformation, ObjectId id_step)
            throws KettleException {
        try {
            // Writes the pair at index i, the same positions that readRep reads back.
            for (int i = 0; i < fieldName.length; i++) {
                rep.saveStepAttribute(id_transformation, id_step, i, "field_name", fieldName[i]);
                rep.saveStepAttribute(id_transformation, id_step, i, "regular", regular[i]);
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
        // No incoming fields gives a single warning and skips the name comparison.
        if (prev == null || prev.size() == 0) {
            remarks.add(new CheckResult(CheckResult.TYPE_RESULT_WARNING,
                    BaseMessages.getString(PKG, "RegularExpressionMeta.CheckResult.NotReceivingFields"), stepMeta));
            return;
        }
        String missing = "";
        // For example, rules for id and phone with only id incoming make missing "\t\tphone" plus
        // a line end, giving one ERROR remark that lists it.
        for (int i = 0; i < fieldName.length; i++) {
            if (prev.indexOfValue(fieldName[i]) < 0) {
                missing += "\t\t" + fieldName[i] + Const.CR;
            }
        }
        // One remark in all: OK if nothing was missing, else ERROR with the list.
        remarks.add(missing.isEmpty()
                ? new CheckResult(CheckResult.TYPE_RESULT_OK, BaseMessages.getString(PKG, "RegularExpressionMeta.CheckResult.AllFieldsFound"), stepMeta)
                : new CheckResult(CheckResult.TYPE_RESULT_ERROR, BaseMessages.getString(PKG, "RegularExpressionMeta.CheckResult.FieldsNotFound", missing), stepMeta));
    }

    /**
     * Rows with a value that does not match go to the error stream.
     */
    @Override
    public boolean supportsErrorHandling() {
        return true;
    }

    public StepInterface getStep(StepMeta stepMeta, StepDataInterface stepDataInterface, int cnr, TransMeta tr,
            Trans trans) {
        return new RegularExpression(stepMeta, stepDataInterface, cnr, tr, trans);
    }

    public StepDataInterface getStepData() {
        return new RegularExpressionData();
    }

    public String[] getFieldName() {
        // The live array is returned, so writes through it change these settings.
        return fieldName;
    }

    public void setFieldName(String[] fieldName) {
        // Replaces fieldName alone; regular must be given the same length before getXML or saveRep
        // runs.
        this.fieldName = fieldName;
    }

    public String[] getRegular() {
        return regular;
    }

    public void setRegular(String[] regular) {
        this.regular = regular;
    }
}
