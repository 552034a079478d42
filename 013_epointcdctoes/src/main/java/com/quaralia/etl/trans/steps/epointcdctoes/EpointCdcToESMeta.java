/*
 * Holds the settings of a Kettle output step that sends rows to Elasticsearch: the hosts,
 * credentials, index name, data source id, batch size and commit interval. loadXML and readRep
 * fill the fields from step XML or a repository, and getXML and saveRep write them back under the
 * same names, so each pair must be changed together. The password is decrypted when it is read and
 * encrypted when it is written. getStep and getStepData give Kettle the runtime EpointCdcToES step
 * and its EpointCdcToESData, and check reports whether the input carries opcode and tablename
 * fields.
 */
package com.quaralia.etl.trans.steps.epointcdctoes;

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
 * Registers the class as the Kettle step with id EpointCdcToES. The name and description are
 * message keys looked up in the i18nPackageName bundle, and the category places the step among the
 * output steps.
 */
@Step(id = "EpointCdcToES", image = "EpointCdcToES.svg", i18nPackageName = "com.quaralia.etl.trans.steps.epointcdctoes", name = "EpointCdcToES.TransName", description = "EpointCdcToES.TransDescription", categoryDescription = "i18n:org.pentaho.di.trans.step:BaseStep.Category.Output")
public class EpointCdcToESMeta extends BaseStepMeta implements StepMetaInterface {

    private static Class<?> PKG = EpointCdcToESMeta.class; // for i18n purposes

    private String esRestIpConfig;//ES 地址，host:port,host:port

    private String username;

    private String password;//XML 与资源库中加密保存

    private String indexName;//索引名

    private String dsguid;//数据源标识，写入每条文档

    /**
     * Both loaders fall back to 500 when the value is missing.
     */
    private int commitSize;//攒满多少条提交一次

    /**
     * Both loaders fall back to 5 when the value is missing.
     */
    private int commitInterval;//定时提交的间隔，秒

    @Override
    public void loadXML(Node stepnode, List<DatabaseMeta> databases, IMetaStore metaStore) throws KettleXMLException {
        try {
            esRestIpConfig = XMLHandler.getTagValue(stepnode, "esRestIpConfig");
            username = XMLHandler.getTagValue(stepnode, "username");
            // Encr leaves a value without the "Encrypted " prefix as it is, so a plain-text
            // password in hand-written XML still loads.
            password = Encr.decryptPasswordOptionallyEncrypted(XMLHandler.getTagValue(stepnode, "password"));
            indexName = XMLHandler.getTagValue(stepnode, "indexName");
            dsguid = XMLHandler.getTagValue(stepnode, "dsguid");
            // A missing or non-numeric tag gives 500 and 5, the same values setDefault sets, so
            // older step XML without these tags still loads usable numbers.
            commitSize = Const.toInt(XMLHandler.getTagValue(stepnode, "commitSize"), 500);
            commitInterval = Const.toInt(XMLHandler.getTagValue(stepnode, "commitInterval"), 5);
        }
        catch (Exception e) {
            // Any failure while reading the tags is wrapped in a KettleXMLException, and the cause
            // is kept.
            throw new KettleXMLException("Unable to load step info from XML", e);
        }
    }

    /**
     * Writes one tag per setting under the names loadXML reads, so a save followed by a load
     * round-trips. The two ints are written as decimal text.
     */
    public String getXML() {
        StringBuffer retval = new StringBuffer();
        retval.append("    " + XMLHandler.addTagValue("esRestIpConfig", esRestIpConfig));
        retval.append("    " + XMLHandler.addTagValue("username", username));
        // The password is encrypted on the way out unless it holds a ${...} variable. Such a value
        // stays readable so the variable can be resolved at run time.
        retval.append("    " + XMLHandler.addTagValue("password", Encr.encryptPasswordIfNotUsingVariables(password)));
        retval.append("    " + XMLHandler.addTagValue("indexName", indexName));
        retval.append("    " + XMLHandler.addTagValue("dsguid", dsguid));
        retval.append("    " + XMLHandler.addTagValue("commitSize", String.valueOf(commitSize)));
        retval.append("    " + XMLHandler.addTagValue("commitInterval", String.valueOf(commitInterval)));
        return retval.toString();
    }

    /**
     * Only the two numbers get defaults; the strings stay null until they are set or loaded.
     */
    public void setDefault() {
        commitSize = 500;
        commitInterval = 5;
    }

    /**
     * Mirrors loadXML for a repository: it uses the same attribute names, the same decryption and
     * the same 500 and 5 fallbacks, with the numbers stored as strings.
     */
    public void readRep(Repository rep, IMetaStore metaStore, ObjectId id_step, List<DatabaseMeta> databases)
            throws KettleException {
        try {
            esRestIpConfig = rep.getStepAttributeString(id_step, "esRestIpConfig");
            username = rep.getStepAttributeString(id_step, "username");
            password = Encr.decryptPasswordOptionallyEncrypted(rep.getStepAttributeString(id_step, "password"));
            indexName = rep.getStepAttributeString(id_step, "indexName");
            dsguid = rep.getStepAttributeString(id_step, "dsguid");
            commitSize = Const.toInt(rep.getStepAttributeString(id_step, "commitSize"), 500);
            commitInterval = Const.toInt(rep.getStepAttributeString(id_step, "commitInterval"), 5);
        }
        catch (Exception e) {
            throw new KettleException("Unexpected error reading step information from the repository", e);
        }
    }

    /**
     * Writes the attributes that readRep reads back. commitSize and commitInterval are stored as
     * strings so that readRep can parse them with Const.toInt.
     */
    public void saveRep(Repository rep, IMetaStore metaStore, ObjectId id_transformation, ObjectId id_step)
            throws KettleException {
        try {
            rep.saveStepAttribute(id_transformation, id_step, "esRestIpConfig", esRestIpConfig);
            rep.saveStepAttribute(id_transformation, id_step, "username", username);
            rep.saveStepAttribute(id_transformation, id_step, "password", Encr.encryptPasswordIfNotUsingVariables(password));
            rep.saveStepAttribute(id_transformation, id_step, "indexName", indexName);
            rep.saveStepAttribute(id_transformation, id_step, "dsguid", dsguid);
            rep.saveStepAttribute(id_transformation, id_step, "commitSize", String.valueOf(commitSize));
            rep.saveStepAttribute(id_transformation, id_step, "commitInterval", String.valueOf(commitInterval));
        }
        catch (Exception e) {
            throw new KettleException("Unable to save step information to the repository for id_step=" + id_step, e);
        }
    }

    /**
     * Warns when no fields come in, else reports whether the opcode and tablename columns the step
     * needs are there.
     */
    public void check(List<CheckResultInterface> remarks, TransMeta transMeta, StepMeta stepMeta, RowMetaInterface prev,
            String[] input, String[] output, RowMetaInterface info, VariableSpace space, Repository repository,
            IMetaStore metaStore) {
        // A null or empty input layout gives only a warning; the field check below runs only when
        // fields are known.
        if (prev == null || prev.size() == 0) {
            remarks.add(new CheckResult(CheckResult.TYPE_RESULT_WARNING,
                    BaseMessages.getString(PKG, "EpointCdcToESMeta.CheckResult.NotReceivingFields"), stepMeta));
        }
        else if (prev.indexOfValue("opcode") < 0 || prev.indexOfValue("tablename") < 0) {
            // A missing opcode or tablename field is an error; no other field is checked.
            remarks.add(new CheckResult(CheckResult.TYPE_RESULT_ERROR,
                    BaseMessages.getString(PKG, "EpointCdcToESMeta.CheckResult.FieldsNotFound"), stepMeta));
        }
        else {
            remarks.add(new CheckResult(CheckResult.TYPE_RESULT_OK,
                    BaseMessages.getString(PKG, "EpointCdcToESMeta.CheckResult.AllFieldsFound"), stepMeta));
        }
    }

    /**
     * Kettle calls this to create the runtime step for each copy, and cnr is the copy number.
     */
    public StepInterface getStep(StepMeta stepMeta, StepDataInterface stepDataInterface, int cnr, TransMeta tr,
            Trans trans) {
        return new EpointCdcToES(stepMeta, stepDataInterface, cnr, tr, trans);
    }

    /**
     * Each call returns a new data object, so runtime state is not shared between copies.
     */
    public StepDataInterface getStepData() {
        return new EpointCdcToESData();
    }

    public String getEsRestIpConfig() {
        return esRestIpConfig;
    }

    public void setEsRestIpConfig(String esRestIpConfig) {
        this.esRestIpConfig = esRestIpConfig;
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

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public String getDsguid() {
        return dsguid;
    }

    public void setDsguid(String dsguid) {
        this.dsguid = dsguid;
    }

    public int getCommitSize() {
        return commitSize;
    }

    public void setCommitSize(int commitSize) {
        this.commitSize = commitSize;
    }

    public int getCommitInterval() {
        return commitInterval;
    }

    public void setCommitInterval(int commitInterval) {
        this.commitInterval = commitInterval;
    }
}
