/*
 * Checks join-entity configuration records before they are saved. Each record needs non-blank
 * mapping JSON and SQL text; when both are present the SQL is parsed and checked by RptSqlParser.
 * Every non-blank source column in the mapping's "srccol" array must then appear among the
 * parser's select columns. Problems are added as messages on the record rather than thrown, so one
 * record can collect several.
 */
package kd.bplat.scmc.report.conf.op;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bplat.scmc.report.core.RptSqlParser;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * @Description 关联实体配置保存检查
 *
 */
public class ReportJoinEntitySaveValidator extends AbstractValidator {

	@Override
	public void validate() {
		ExtendedDataEntity[] dataExts = this.getDataEntities();
		for (ExtendedDataEntity dataExt : dataExts) {
			checkData(dataExt);
		}
	}

	private void checkData(ExtendedDataEntity dataExt) {
		DynamicObject data = dataExt.getDataEntity();
		// 检查映射配置信息
		String mapInfoJson = data.getString("mapinfo_tag");
		// The flag lets both blank-field messages be reported together before the method stops.
		boolean checkResult = true;
		if (StringUtils.isBlank(mapInfoJson)) {
			this.addErrorMessage(dataExt, ResManager.loadKDString("映射配置信息不能为空", "ReportJoinEntitySaveValidator_0",
					"mpscmm-mscommon-report"));
			checkResult = false;
		}

		// 检查sql信息
		String sqlInfo = data.getString("sqlinfo_tag");
		if (StringUtils.isBlank(sqlInfo)) {
			this.addErrorMessage(dataExt, ResManager.loadKDString("SQL信息不能为空", "ReportJoinEntitySaveValidator_1",
					"mpscmm-mscommon-report"));
			checkResult = false;
		}

		if (!checkResult) {
			return;
		}
		RptSqlParser sqlParser = new RptSqlParser();
		try {
			sqlParser.parseSqlInfo(sqlInfo);
			sqlParser.checkQuery(null);
		} catch (KDBizException e) {
			this.addErrorMessage(dataExt, e.getMessage());
			return;
		}

		JSONObject mapInfo = JSONObject.parseObject(mapInfoJson);
		JSONArray cols = mapInfo.getJSONArray("srccol");
		Set<String> allSelectCols = sqlParser.getAllSelectCols();
		String col = null;
		for (int i = 0, len = cols.size(); i < len; i++) {
			col = cols.getString(i);
			// Blank entries are skipped; for example srccol ["qty",""] against select columns
			// {qty} adds no message, while ["amt"] adds one naming amt.
			if (StringUtils.isNotBlank(col) && !allSelectCols.contains(cols.get(i))) {
				this.addErrorMessage(dataExt,
						ResManager.loadKDString("SQL语句中不存在字段“{0}”，请检查映射配置", "ReportJoinEntitySaveValidator_2",
								"mpscmm-mscommon-report", cols.get(i)));
			}
		}

	}
}
