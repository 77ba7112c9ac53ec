/*
 * Command-line walk-through of a join-entity save: reads a SQL file and a mapping JSON file as
 * UTF-8, validates them as the save would and prints any messages. Only when there are no messages
 * does it parse the SQL again and print the rebuilt SQL and the column tree one level deep.
 */
package kd.bplat.scmc.report.example;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.tree.TreeNode;
import kd.bplat.scmc.report.conf.op.ReportJoinEntitySaveValidator;
import kd.bplat.scmc.report.core.RptSqlParser;

/**
 * 示例：像平台保存操作那样检查关联实体配置。参数：SQL文件 映射配置JSON文件
 */
public class JoinEntitySaveExample {

	/**
	 * Fewer than two arguments end in ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args) throws IOException {
		String sql = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
		DynamicObject conf = new DynamicObject("scmc_rpt_joinentity");
		conf.set("sqlinfo_tag", sql);
		conf.set("mapinfo_tag", new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
		ExtendedDataEntity dataExt = new ExtendedDataEntity(conf);
		ReportJoinEntitySaveValidator validator = new ReportJoinEntitySaveValidator();
		validator.setDataEntities(new ExtendedDataEntity[] { dataExt });
		validator.validate();
		dataExt.getErrorMessages().forEach(System.out::println);
		if (dataExt.getErrorMessages().isEmpty()) {
			RptSqlParser parser = new RptSqlParser();
			parser.parseSqlInfo(sql);
			System.out.println(parser.getReBuildSql());
			TreeNode root = parser.buildColTree();
			System.out.println(root.getId() + ' ' + root.getText());
			for (TreeNode node : root.getChildren()) {
				System.out.println("  " + node.getId() + ' ' + node.getText());
			}
		}
	}
}
