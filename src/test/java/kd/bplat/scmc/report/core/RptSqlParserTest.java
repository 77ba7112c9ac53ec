/*
 * Tests RptSqlParser, which splits a report SQL into EntityInfo objects renamed t1, t2…, rebuilds
 * the SQL from them and maps report columns back to entity columns. describe flattens a parse into
 * one line per entity, so whole parses, including a parse of the rebuilt SQL, can be compared as
 * text. Syntax errors come from parseSqlInfo; field errors come only from checkQuery, which reads
 * entity metadata.
 */
package kd.bplat.scmc.report.core;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

class RptSqlParserTest {
	/**
	 * The aliases x and y are renamed t1 and t2, and the newline and tab between clauses must be
	 * accepted.
	 */
	private static final String SQL = "select x.billno, x.material.number matnum, y.name matname, x.qty\n"
			+ "from im_purinbill x\n\tleft join bd_material y on y.id=x.material";

	private static RptSqlParser parse(String sql) {
		RptSqlParser parser = new RptSqlParser();
		parser.parseSqlInfo(sql);
		return parser;
	}

	private static String describe(RptSqlParser parser) {
		StringBuilder text = new StringBuilder();
		for (EntityInfo info : parser.getEntityInfos()) {
			text.append(info.getName()).append(' ').append(info.getAlias()).append(' ').append(info.getJoinType());
			for (ColAlias col : info.getSelectCols()) {
				text.append(' ').append(col.getCol()).append(':').append(col.getFinalCol());
			}
			// Prints entityOnCols, otherEntityOnCols and onCols as three bracketed lists.
			text.append(" on").append(info.getEntityOnCols()).append(info.getOtherEntityOnCols())
					.append(info.getOnCols()).append('\n');
		}
		return text.toString();
	}

	@Test
	void parsesEntitiesAndColumns() {
		List<EntityInfo> entities = parse(SQL).getEntityInfos();
		assertEquals(2, entities.size());
		assertTrue(entities.get(0).isMainEntity());
		assertSame(entities.get(0), entities.get(1).getJoinEntity());
		// x.material in the on condition puts material in t1's onCols although t1 has no on pair;
		// t2 pairs its id with t1's material.
		assertEquals("im_purinbill t1 null billno:billno material.number:matnum qty:qty on[][][material]\n"
				+ "bd_material t2 left name:matname on[id][material][id]\n", describe(parse(SQL)));
	}

	@Test
	void rebuildsSqlThatParsesBack() {
		String sql = parse(SQL).getReBuildSql();
		// The main entity's columns come first, so x.qty moves ahead of y.name; a column with no
		// alias gets a space before its comma, and lines end with CRLF.
		assertEquals("select t1.billno ,t1.material.number matnum,t1.qty ,t2.name matname\r\n"
				+ "from im_purinbill t1\r\nleft join bd_material t2 on t2.id=t1.material\r\n", sql);
		assertEquals(describe(parse(SQL)), describe(parse(sql)));
		// a line break follows the comma before the 8th column
		String wide = parse("select a,b,c,d,e,f,g,h,i from bd_material").getReBuildSql();
		// So t1.g , is followed by a space and CRLF, and t1.i ends its line with the trailing
		// space.
		assertTrue(wide.startsWith("select t1.a ,t1.b ,t1.c ,t1.d ,t1.e ,t1.f ,t1.g , \r\nt1.h ,t1.i \r\n"), wide);
		String inner = "select m.name, x.qty from bd_material m join im_purinbill x on x.material=m.id and m.id=x.id";
		// A bare join becomes inner join, and each on pair is written with the joined entity
		// first, so m.id=x.id becomes t2.id=t1.id.
		assertTrue(parse(inner).getReBuildSql().endsWith("inner join im_purinbill t2 on t2.material=t1.id and t2.id=t1.id\r\n"));
		assertEquals(describe(parse(inner)), describe(parse(parse(inner).getReBuildSql())));
		// a join type word inside a name stays
		String names = "select x.qty from im_leftover x left join bd_winner y on y.innerid=x.id";
		// im_leftover, bd_winner and innerid contain left or inner, yet must come out unchanged.
		assertTrue(parse(names).getReBuildSql().endsWith("from im_leftover t1\r\nleft join bd_winner t2 on t2.innerid=t1.id\r\n"));
	}

	@Test
	void mapsColumns() {
		RptSqlParser parser = parse(SQL);
		// These are final column names, the alias where one is written.
		assertEquals(new HashSet<>(Arrays.asList("billno", "matnum", "matname", "qty")), parser.getAllSelectCols());
		Map<String, String> colMap = new HashMap<>();
		colMap.put("rptnum", "matnum");
		colMap.put("rptname", "matname");
		// Both maps are keyed by report column: one gives the alias of the entity that selects the
		// mapped column, the other that column without its table prefix.
		Map<String, String> entities = parser.buildColEntityMap(colMap);
		assertEquals("t1", entities.get("rptnum"));
		assertEquals("t2", entities.get("rptname"));
		Map<String, String> srcCols = parser.buildRepoColFullSrcColMap(colMap);
		assertEquals("material.number", srcCols.get("rptnum"));
		assertEquals("name", srcCols.get("rptname"));
	}

	@Test
	void rejectsBadSql() {
		String join = "select x.billno from im_purinbill x left join bd_material y ";
		assertParseFails("x.billno from im_purinbill x", "缺少select关键字");
		assertParseFails("select x.billno im_purinbill x", "缺少from关键字");
		assertParseFails("select , from im_purinbill x", "未解析到有效的查询字段，请检查select的字段");
		assertParseFails("select x.billno from im_purinbill join bd_material y on y.id=x.material",
				"主实体对象im_purinbill缺少别名，无法解析查询字段");
		assertParseFails("select x.billno from im_purinbill x right join bd_material y on y.id=x.material",
				"不支持 full join 和 right join");
		// The fragment is quoted as written, trailing space included.
		assertParseFails(join, "SQL片段“bd_material y ”，缺少on条件");
		assertParseFails(join + "on y.id", "实体对象bd_material，on条件y.id解析失败，未找到=号");
		assertParseFails(join + "on y.id=z.material", "字段“z.material”前缀表z不存在，请检查on条件是否正确");
		// With two entities, an unprefixed select column cannot be assigned to either.
		assertParseFails("select billno, y.name from im_purinbill x left join bd_material y on y.id=x.material",
				"select字段中billno无法确定字段的表名");
	}

	private static void assertParseFails(String sql, String message) {
		assertEquals(message, assertThrows(KDBizException.class, () -> parse(sql)).getMessage());
	}

	@Test
	void buildsColumnTree() {
		TreeNode root = parse(SQL).buildColTree();
		assertEquals("selectcols", root.getId());
		assertEquals("实体查询定义字段", root.getText());
		assertTrue(root.isIsOpened());
		StringBuilder children = new StringBuilder();
		for (TreeNode node : root.getChildren()) {
			children.append(node.getParentid()).append(' ').append(node.getId()).append(' ').append(node.getText())
					.append('\n');
		}
		// Children follow the rebuilt column order, keyed by final column, with the entity's
		// display name, the column's display path and the final column in brackets.
		assertEquals("selectcols billno 采购入库单.单据编号(billno)\nselectcols matnum 采购入库单.物料.编码(matnum)\n"
				+ "selectcols qty 采购入库单.数量(qty)\nselectcols matname 物料.名称(matname)\n", children.toString());
	}

	@Test
	void checksQuery() {
		RptSqlParser parser = parse(SQL);
		// checkQuery accepts no filter as well as one on a main-entity field.
		assertDoesNotThrow(() -> parser.checkQuery(null));
		assertDoesNotThrow(() -> parser.checkQuery(new QFilter("billno", "=", "CGRK-001")));
	}

	@Test
	void rejectsBadQuery() {
		String from = " from im_purinbill x left join bd_material y on y.id=x.material";
		// The repeated final column is reported against the entity that repeats it, here t2.
		assertCheckFails("select x.billno, y.number billno" + from, "实体t2，不能重复加载字段“billno”，请更换字段或别名");
		assertCheckFails("select x.material.nosuch" + from, "字段“material.nosuch”不存在，请检查实体的字段");
		// on columns are checked as well as select columns.
		assertCheckFails("select x.billno from im_purinbill x left join bd_material y on y.id=x.nosuch",
				"字段“nosuch”不存在，请检查实体的字段");
		assertCheckFails("select x.a from no_entity x", "实体no_entity无法解析，请检查是否存在");
	}

	private static void assertCheckFails(String sql, String message) {
		RptSqlParser parser = parse(sql);
		assertEquals(message, assertThrows(KDBizException.class, () -> parser.checkQuery(null)).getMessage());
	}
}
