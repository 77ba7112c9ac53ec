/*
 * Tests the save validator for join-entity configurations, which reads the SQL from sqlinfo_tag
 * and the JSON column mapping from mapinfo_tag. conf wraps one such row as a save would, and
 * validate runs the validator over several rows at once so each entity's messages can be checked
 * on their own.
 */
package kd.bplat.scmc.report.conf.op;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

class ReportJoinEntitySaveValidatorTest {
	private static final String SQL = "select x.billno, x.material.number matnum, y.name matname from im_purinbill x"
			+ " left join bd_material y on y.id=x.material";

	private static ExtendedDataEntity conf(String sql, String mapping) {
		DynamicObject data = new DynamicObject("scmc_rpt_joinentity");
		data.set("sqlinfo_tag", sql);
		data.set("mapinfo_tag", mapping);
		return new ExtendedDataEntity(data);
	}

	private static void validate(ExtendedDataEntity... dataExts) {
		ReportJoinEntitySaveValidator validator = new ReportJoinEntitySaveValidator();
		validator.setDataEntities(dataExts);
		validator.validate();
	}

	@Test
	void passesGoodConfiguration() {
		// Every srccol names a final column of SQL, so no message is expected.
		ExtendedDataEntity good = conf(SQL, "{\"srccol\": [\"billno\", \"matnum\", \"matname\"]}");
		validate(good);
		assertEquals(Collections.emptyList(), good.getErrorMessages());
	}

	@Test
	void reportsEachEntitysFaults() {
		String mapping = "{\"srccol\": [\"matnum\", \"\", \"nosuch\"]}";
		ExtendedDataEntity blank = conf(" ", null);
		ExtendedDataEntity badSql = conf(SQL.replace("left", "right"), mapping);
		ExtendedDataEntity badCol = conf(SQL.replace("y.name", "y.nosuch"), mapping);
		ExtendedDataEntity badMap = conf(SQL, mapping);
		// Each faulty entity is expected to get only its first fault: the right join stops badSql
		// before its mapping is checked, and y.nosuch stops badCol before its nosuch mapping is.
		// blank gets both of its emptiness messages, mapping first.
		validate(blank, badSql, badCol, badMap);
		assertEquals(Arrays.asList("映射配置信息不能为空", "SQL信息不能为空"), blank.getErrorMessages());
		assertEquals(Collections.singletonList("不支持 full join 和 right join"), badSql.getErrorMessages());
		assertEquals(Collections.singletonList("字段“nosuch”不存在，请检查实体的字段"), badCol.getErrorMessages());
		assertEquals(Collections.singletonList("SQL语句中不存在字段“nosuch”，请检查映射配置"), badMap.getErrorMessages());
	}
}
