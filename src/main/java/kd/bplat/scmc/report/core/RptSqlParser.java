/*
 * Parses a limited SQL text of the form "select cols from table alias [left|inner] join table
 * alias on ... and ..." into a list of EntityInfo objects, each holding its own select columns
 * (ColAlias) and join columns. parseSqlInfo must run first: it fills entityInfos, renames table
 * aliases to t1, t2 and so on, and clears the cached rebuilt SQL. The public methods then read
 * that shared list to rebuild the SQL, to map report columns to source columns or table aliases,
 * to build a column tree from entity metadata, and, in checkQuery, to check columns and run a test
 * query per entity.
 */
package kd.bplat.scmc.report.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bplat.scmc.report.conf.form.ColMapUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description sql解析类
 */
public class RptSqlParser {
    /**
     * Input text with carriage returns, line feeds and tabs turned into spaces; keyword matching
     * is case-sensitive, so keywords must be written in lower case.
     */
    private String sqlInfo;
    /**
     * Keywords are padded with spaces so that they match only as whole words, e.g. " join " is not
     * found inside a name like "im_joined".
     */
    private static final String SELECT = "select ", FROM = " from ", AND = " and ", ON = " on ",
            JOIN = " join ", INNER = " inner ", LEFT = " left ", RIGHT = " right ", FULL = " full ";
    /**
     * Entities in from-clause order, the main entity first; null until a parse succeeds.
     */
    private List<EntityInfo> entityInfos;
    /**
     * Cache for getReBuildSql, cleared by each parse.
     */
    private String reBuildSql;

    /**
     * Empty input returns at once and leaves any earlier parse result in place.
     */
    public void parseSqlInfo(String sqlInfo) {
        if (StringUtils.isEmpty(sqlInfo)) {
            return;
        }
        // Each line break or tab becomes one space, so a keyword split across lines, such as
        // "\nfrom ", still matches " from ".
        this.sqlInfo = sqlInfo.replaceAll("\r|\n|\t", " ");
        parse();
    }

    /**
     * 返回重建的sql
     */
    public String getReBuildSql() {
        // The result is cached until the next parse. parseSqlInfo must have run with non-empty SQL
        // first, otherwise entityInfos is null.
        if (reBuildSql == null) {
            buildSql();
        }
        return reBuildSql;
    }

    // 重建sql
    private void buildSql() {
        // The counter i has already been incremented when it is tested, so the 8th, 16th, 24th
        // column each start a new line: the first line holds 7 columns and later lines hold 8.
        StringBuilder selectPart = new StringBuilder(SELECT), fromPart = new StringBuilder();
        int i = 0;
        for (EntityInfo info : this.entityInfos) {
            for (ColAlias col : info.getSelectCols()) {
                if (i++ != 0) {
                    selectPart.append(',');
                    if (i % 8 == 0) {
                        selectPart.append(" \r\n");
                    }
                }
                // Uses the renamed alias (t1, t2 and so on), the column without its table prefix,
                // and the select alias, which may be empty.
                selectPart.append(info.getAlias()).append('.').append(col.getCol()).append(' ')
                        .append(col.getAlias());
            }
            // Each entity adds its own fragment from buildSqlPart, one per line, in the order of
            // the list.
            fromPart.append(info.buildSqlPart()).append("\r\n");
        }
        this.reBuildSql = selectPart.append("\r\n").append(fromPart).toString();
    }

    // 入口
    private void parse() {
        // 查找select字符位置
        int selectIdx = this.sqlInfo.indexOf(SELECT);
        // Only the first "select " and the first " from " are used; the select list is the text
        // between them.
        if (selectIdx < 0) {
            throw new KDBizException(
                    ResManager.loadKDString("缺少select关键字", "RptSqlParser_0", "mpscmm-mscommon-report"));
        }
        // 查找from字符位置
        int fromIdx = this.sqlInfo.indexOf(FROM);
        if (fromIdx < 0) {
            throw new KDBizException(
                    ResManager.loadKDString("缺少from关键字", "RptSqlParser_1", "mpscmm-mscommon-report"));
        }
        // 解析select
        String selectPart = this.sqlInfo.substring(selectIdx + SELECT.length(), fromIdx);
        // Each comma starts a new select item, and blank items are dropped.
        List<String[]> selectCols = parseSelectPart(selectPart);
        if (selectCols.isEmpty()) {
            throw new KDBizException(
                    ResManager.loadKDString("未解析到有效的查询字段，请检查select的字段", "RptSqlParser_2", "mpscmm-mscommon-report"));
        }
        // 解析from
        String joinPart = this.sqlInfo.substring(fromIdx + FROM.length());
        Map<String, EntityInfo> entityInfoMap = new HashMap<>(8);
        List<EntityInfo> entityInfos = new ArrayList<>(8);
        // Fills the list in from-clause order and the map keyed by the alias written in the SQL.
        parseEntityInfo(joinPart, entityInfos, entityInfoMap);
        // 获取到主体对象
        if (entityInfos.size() == 1) {
            // 只查询一张表
            EntityInfo entityInfo = entityInfos.get(0);
            // With one table the alias is optional; for alias "a", "a.fbillno" becomes "fbillno",
            // and columns without the prefix are kept whole.
            String col, tbPrefix =
                    StringUtils.isBlank(entityInfo.getAlias()) ? null : entityInfo.getAlias() + '.';
            for (String[] selectCol : selectCols) {
                col = selectCol[0];
                if (tbPrefix != null && selectCol[0].startsWith(tbPrefix)) {
                    col = selectCol[0].substring(tbPrefix.length());
                }
                entityInfo.getSelectCols().add(new ColAlias(entityInfo, col, selectCol[1]));
            }
        } else {
            // 涉及到多张表
            for (String[] selectCol : selectCols) {
                // With several tables every column needs a prefix; idx <= 0 rejects both a missing
                // dot and a leading dot. Only the first dot splits, so "b.fmaterial.number" gives
                // alias "b" and column "fmaterial.number".
                int idx = selectCol[0].indexOf(".");
                if (idx <= 0) {
                    throw new KDBizException(ResManager.loadKDString("select字段中{0}无法确定字段的表名",
                            "RptSqlParser_3", "mpscmm-mscommon-report", selectCol[0]));
                }
                String tbAlias = selectCol[0].substring(0, idx);
                // The lookup uses the aliases written in the SQL, which is why renaming must come
                // after this loop.
                EntityInfo entityInfo = entityInfoMap.get(tbAlias);
                if (entityInfo == null) {
                    throw new KDBizException(ResManager.loadKDString("select字段中{0}无法确定字段的表名",
                            "RptSqlParser_3", "mpscmm-mscommon-report", selectCol[0]));
                }
                entityInfo.getSelectCols().add(
                        new ColAlias(entityInfo, selectCol[0].substring(idx + 1), selectCol[1]));
            }
        }
        // 重置sql编排中使用的另一别名，改命名为t1、t2、t3这种方式
        reSetTbAlias(entityInfos);
        // The list cannot be changed from outside, but the EntityInfo objects in it stay mutable.
        this.entityInfos = Collections.unmodifiableList(entityInfos);
        // Forces getReBuildSql to rebuild from the new entities.
        this.reBuildSql = null;
    }

    /**
     * 获取解析的实体集合
     * 
     * @return 实体集合
     */
    public List<EntityInfo> getEntityInfos() {
        // Null if no SQL has been parsed yet.
        return this.entityInfos;
    }

    // 重置表别名
    private void reSetTbAlias(List<EntityInfo> entityInfos) {
        int i = 1;
        for (EntityInfo info : entityInfos) {
            // The main entity becomes t1 and each joined entity t2, t3 and so on, in join order.
            info.setAlias("t" + (i++));
        }
    }

    // 构造出一个实体对象
    private EntityInfo buildEntity(String strPart, boolean isMainEntity) {
        // "im_saloutbill a" gives name "im_saloutbill" and alias "a", and "im_saloutbill" alone
        // gives alias "". The result is null only for blank text.
        String[] nameAndAlias = parseAlias(strPart);
        String msg = null;
        if (nameAndAlias == null) {
            msg = isMainEntity
                    ? ResManager.loadKDString("SQL片段“{0}”中未解析到查询的主实体对象，请检查from语句", "RptSqlParser_4",
                            "mpscmm-mscommon-report", strPart)
                    : ResManager.loadKDString("SQL片段“{0}”中未解析到查询实体对象，请检查 join语句", "RptSqlParser_5",
                            "mpscmm-mscommon-report", strPart);
            throw new KDBizException(msg);
        }
        // A joined entity must have an alias; a main entity without one is accepted here and
        // rejected by parseEntityInfo only when there are joins.
        if (!isMainEntity && StringUtils.isBlank(nameAndAlias[1])) {
            msg = ResManager.loadKDString("SQL片段“{0}”中，实体未指定别名，请检查join语句", "RptSqlParser_6",
                    "mpscmm-mscommon-report", strPart);
            throw new KDBizException(msg);
        }
        EntityInfo info = new EntityInfo();
        info.setMainEntity(isMainEntity);
        info.setName(nameAndAlias[0]);
        info.setAlias(nameAndAlias[1]);
        return info;
    }

    // 构造出实体对象
    private void parseEntityInfo(final String joinPart, List<EntityInfo> entityInfos,
            Map<String, EntityInfo> entityInfoMap) {
        // Without " join " the whole text after " from " is read as the main entity.
        if (joinPart.indexOf(JOIN) < 0) {
            // 只有一张表
            EntityInfo info = buildEntity(joinPart, true);
            entityInfos.add(info);
        } else {
            // The join type word ends the part before its join. For "a x left join b y on y.id =
            // x.bid" the parts are "a x left" and "b y on y.id = x.bid", so the type read from
            // part 0 belongs to part 1; moveJoinType later moves it there.
            String[] joinParts = joinPart.split(JOIN);
            String joinType = null, tempStr;
            EntityInfo info;
            for (int i = 0; i < joinParts.length; i++) {
                joinType = parseJoinType(joinParts[i]);
                tempStr = removeJoinTypeFlag(joinType, joinParts[i]);
                if (i == 0) {
                    info = buildEntity(tempStr, true);
                    if (StringUtils.isBlank(info.getAlias())) {
                        throw new KDBizException(ResManager.loadKDString(
                                "主实体对象{0}缺少别名，无法解析查询字段", "RptSqlParser_7", "mpscmm-mscommon-report", info.getName()));
                    }
                } else {
                    // 查找条件字符位置
                    int onIdx = tempStr.indexOf(ON);
                    // onIdx <= 0 rejects both a missing " on " and one at the very start of the
                    // fragment.
                    if (onIdx <= 0) {
                        throw new KDBizException(ResManager.loadKDString("SQL片段“{0}”，缺少on条件",
                                "RptSqlParser_8", "mpscmm-mscommon-report", tempStr));
                    }
                    String entityInfoStr = tempStr.substring(0, onIdx);
                    info = buildEntity(entityInfoStr, false);
                    String fsInfo = tempStr.substring(onIdx + ON.length());
                    // Conditions are split only on " and ", and each must be an equality handled
                    // by parseAlljoinCols.
                    String[] joinCols = fsInfo.split(AND);
                    // The map holds only earlier entities at this point, because this entity is
                    // added after the call, so an on condition can refer only to a table that
                    // appears before it.
                    parseAlljoinCols(entityInfoMap, info, joinCols);
                }
                // A repeated alias replaces the earlier entry in the map.
                entityInfoMap.put(info.getAlias(), info);
                info.setJoinType(joinType);
                entityInfos.add(info);
            }
            moveJoinType(entityInfos);
        }
    }

    // 处理join条件中字段在join右边的情况，即xxx._id=字段不在join左边的表
    private String addOnRightCols(String col, String rightTb, EntityInfo info,
            Map<String, EntityInfo> entityInfoMap) {
        // The first condition fixes the other table, and every later condition of the same join
        // must use that same table. Its column is stored without the prefix in otherEntityOnCols.
        int idx = col.indexOf(".");
        if (idx <= 0) {
            throw new KDBizException(ResManager.loadKDString("字段“{0}”解析不到表前缀，请检查on条件是否正确",
                    "RptSqlParser_9", "mpscmm-mscommon-report", col));
        }
        String currentTb = col.substring(0, idx);
        if (rightTb == null) {
            rightTb = currentTb;
            // 验证join右边的表是否存在
            if (!entityInfoMap.containsKey(currentTb)) {
                throw new KDBizException(ResManager.loadKDString("字段“{0}”前缀表{1}不存在，请检查on条件是否正确",
                        "RptSqlParser_10", "mpscmm-mscommon-report", col, currentTb));
            }
        } else if (!currentTb.equals(rightTb)) {
            throw new KDBizException(ResManager.loadKDString("字段“{0}”前缀必须是{1}，请检查on条件是否正确",
                    "RptSqlParser_11", "mpscmm-mscommon-report", col, rightTb));
        }
        // 添加到属性
        info.getOtherEntityOnCols().add(col.substring(rightTb.length() + 1));
        return rightTb;
    }

    // 添加左边的字段
    private void addOnLeftCols(String col, String tbPrefix, EntityInfo info) {
        // Strips "alias." from the column of the entity being joined.
        info.getEntityOnCols().add(col.substring(tbPrefix.length()));
    }

    // 校验处理所有on中连接条件
    private void parseAlljoinCols(Map<String, EntityInfo> entityInfoMap, EntityInfo info,
            String[] joinCols) {
        // join左边的表
        String leftColPrefix = info.getAlias() + '.';
        String[] joinColStr;
        String rightTb = null; // join右边的表
        for (String joinCol : joinCols) {
            joinColStr = joinCol.split("=");
            // Each condition must contain exactly one "=" sign.
            if (joinColStr.length != 2) {
                throw new KDBizException(ResManager.loadKDString(
                        "实体对象{0}，on条件{1}解析失败，未找到=号", "RptSqlParser_13", "mpscmm-mscommon-report",
                        info.getName(), joinCol));
            }
            // All spaces inside each side are removed, so "y . id" and "y.id" are read the same
            // way.
            joinColStr[0] = joinColStr[0].replaceAll(" ", "");
            joinColStr[1] = joinColStr[1].replaceAll(" ", "");
            if (joinColStr[0].startsWith(leftColPrefix)) {
                addOnLeftCols(joinColStr[0], leftColPrefix, info);
                rightTb = addOnRightCols(joinColStr[1], rightTb, info, entityInfoMap);
            } else if (joinColStr[1].startsWith(leftColPrefix)) {
                addOnLeftCols(joinColStr[1], leftColPrefix, info);
                rightTb = addOnRightCols(joinColStr[0], rightTb, info, entityInfoMap);
            } else {
                throw new KDBizException(ResManager.loadKDString("实体对象{0}，on条件{1}解析失败，找不到表名",
                        "RptSqlParser_12", "mpscmm-mscommon-report", info.getName(), joinCol));
            }
        }
        // 左边的join字段
        info.getOnCols().addAll(info.getEntityOnCols());
        // rightTb is never null here: joinCols has at least one element, and each element either
        // sets it or throws.
        EntityInfo joinEntity = entityInfoMap.get(rightTb);
        info.setJoinEntity(joinEntity);
        // 右边的表的查询字段
        joinEntity.getOnCols().addAll(info.getOtherEntityOnCols());
    }

    // 处理join类型移动，join左边表.jointType应该与右边的join一致
    private void moveJoinType(List<EntityInfo> entityInfos) {
        // Walking from the end lets each entity read its predecessor's type before that
        // predecessor is overwritten; the main entity ends with null.
        for (int i = entityInfos.size() - 1; i >= 0; i--) {
            entityInfos.get(i).setJoinType(i == 0 ? null : entityInfos.get(i - 1).getJoinType());
        }
    }

    // 构建字段所在sql表别名映射集合
    public Map<String, String> buildColEntityMap(Map<String, String> colMap) {
        // Each value in colMap must be a final column of the parsed select list, otherwise get
        // returns null and the call fails. The result maps each key to the renamed table alias (t1
        // and so on).
        Map<String, String> result = new HashMap<>(colMap.size());
        Map<String, ColAlias> colIdxs = buildColIdxMap();
        String key = null;
        for (Map.Entry<String, String> entry : colMap.entrySet()) {
            key = entry.getKey();
            result.put(key, colIdxs.get(colMap.get(key)).getEntity().getAlias());
        }
        return result;
    }

    /**
     * Equal final column names from different entities are counted once.
     */
    public Set<String> getAllSelectCols() {
        Set<String> cols = new HashSet<>(32);
        for (EntityInfo entityInfo : this.entityInfos) {
            for (ColAlias colAlias : entityInfo.getSelectCols()) {
                cols.add(colAlias.getFinalCol());
            }
        }
        return cols;
    }

    // 构建报表字段到源字段的映射
    public Map<String, String> buildRepoColFullSrcColMap(Map<String, String> colMap) {
        // Maps each report key to the source column without its table prefix, under the same
        // precondition as buildColEntityMap.
        Map<String, String> result = new HashMap<>(colMap.size());
        Map<String, ColAlias> colIdxs = buildColIdxMap();
        String key = null;
        for (Map.Entry<String, String> entry : colMap.entrySet()) {
            key = entry.getKey();
            result.put(key, colIdxs.get(colMap.get(key)).getCol());
        }
        return result;
    }

    // 建立别名映射到字段对象映射
    private Map<String, ColAlias> buildColIdxMap() {
        // For a repeated final column name the later entity wins; checkColRepeat rejects such
        // repeats during checkQuery.
        Map<String, ColAlias> cols = new HashMap<>(32);
        for (EntityInfo entityInfo : this.entityInfos) {
            for (ColAlias colAlias : entityInfo.getSelectCols()) {
                cols.put(colAlias.getFinalCol(), colAlias);
            }
        }
        return cols;
    }

    // 移除join类型标识
    private String removeJoinTypeFlag(String joinType, String srcStr) {
        // Only the word itself goes, bounded by spaces or the ends as parseJoinType finds it, so a
        // name such as "im_leftover" keeps its text.
        return joinType == null ? srcStr : srcStr.replaceAll("(?<![^ ])" + joinType + "(?![^ ])", "");
    }

    /**
     * Padding lets a type word at the very start or end of the part match. "inner" is checked
     * before "left", a part with neither defaults to inner, and full and right joins are rejected.
     */
    private String parseJoinType(String joinPart) {
        joinPart = ' ' + joinPart + ' ';
        if (joinPart.indexOf(INNER) >= 0) {
            return "inner";
        } else if (joinPart.indexOf(LEFT) >= 0) {
            return "left";
        } else if (joinPart.indexOf(FULL) >= 0 || joinPart.indexOf(RIGHT) >= 0) {
            throw new KDBizException(
                    ResManager.loadKDString("不支持 full join 和 right join", "RptSqlParser_14",
                            "mpscmm-mscommon-report"));
        } else {
            return "inner";
        }
    }

    // 解析select部分
    private List<String[]> parseSelectPart(String selectPart) {
        // Each item goes through parseAlias, which splits the column from its alias at the last
        // space.
        String[] selectCols = selectPart.split(",");
        List<String[]> selectColList = new ArrayList<>(selectCols.length);
        String[] result = null;
        for (String selectCol : selectCols) {
            result = parseAlias(selectCol);
            if (result != null) {
                selectColList.add(result);
            }
        }
        return selectColList;
    }

    /**
     * 构建字段查询树
     * 
     * @return 字段树
     */
    public TreeNode buildColTree() {
        // The root id is "selectcols". Each child's id is the final column, and its text is
        // "entity display name.column full name(final column)".
        TreeNode root = new TreeNode("", "selectcols", ResManager
                .loadKDString("实体查询定义字段", "RptSqlParser_15", "mpscmm-mscommon-report"));
        List<TreeNode> colNodes = new ArrayList<>(16);
        MainEntityType entityType = null;
        String text = null, id = null, entityName = null;
        for (EntityInfo entity : entityInfos) {
            // Unlike checkColExist, a failed metadata lookup here is not turned into a
            // KDBizException.
            entityType = MetadataServiceHelper.getDataEntityType(entity.getName());
            entityName = entityType.getDisplayName().getLocaleValue() + '.';
            for (ColAlias colInfo : entity.getSelectCols()) {
                id = colInfo.getFinalCol();
                text = entityName + ColMapUtil.getColFullName(entityType, colInfo.getCol()) + '('
                        + id + ')';
                colNodes.add(new TreeNode("", id, text));
            }
        }
        // Children are attached only after every entity has been read, each with the root's id as
        // parent.
        for (TreeNode node : colNodes) {
            node.setParentid(root.getId());
            root.addChild(node);
        }
        root.setIsOpened(true);
        return root;
    }

    // 字段格式解析成数组，以最后一个空格分隔字段与别名
    // 返回类似格式：["字段或者表达式","别名"]
    private String[] parseAlias(String partStr) {
        // "a.fbillno billno" gives ["a.fbillno","billno"] and "a.fbillno" gives ["a.fbillno",""].
        // Spaces inside the column part are removed, and blank input gives null.
        partStr = partStr.trim();
        int idx = partStr.lastIndexOf(' ');
        String[] cols = new String[2];
        if (idx < 0) {
            cols[0] = partStr.replaceAll(" ", "");
            cols[1] = "";
        } else {
            cols[0] = partStr.substring(0, idx).replaceAll(" ", "");
            cols[1] = partStr.substring(idx).replaceAll(" ", "");
        }
        return StringUtils.isBlank(cols[0]) ? null : cols;
    }

    // 校验字段合法性，不能重复别名，必须存在字段
    private void checkColLegal() {
        // One set is shared across all entities, so a final column name that appears in any two
        // entities is rejected.
        Set<String> allCols = new HashSet<>(16);
        for (EntityInfo info : this.entityInfos) {
            // 检查别名是否重复
            checkColRepeat(allCols, info);
            // 判断字段是否存在
            checkColExist(info);
        }
    }

    // 检查字段是否重复
    private void checkColRepeat(Set<String> allCols, EntityInfo info) {
        for (ColAlias colAlias : info.getSelectCols()) {
            if (!allCols.add(colAlias.getFinalCol())) {
                throw new KDBizException(ResManager.loadKDString(
                        "实体{0}，不能重复加载字段“{1}”，请更换字段或别名", "RptSqlParser_16", "mpscmm-mscommon-report",
                        info.getAlias(), colAlias.getFinalCol()));
            }
        }
    }

    // 尝试获取实体类型
    private MainEntityType tryGetMainEntityType(String entity) {
        // Any failure of the metadata lookup becomes a business error that names the entity.
        try {
            return MetadataServiceHelper.getDataEntityType(entity);
        } catch (Exception e) {
            String msg = ResManager.loadKDString("实体{0}无法解析，请检查是否存在", "RptSqlParser_17",
                    "mpscmm-mscommon-report", entity);
            throw new KDBizException(msg);
        }
    }

    // 验证字段是否存在
    private void checkColExist(EntityInfo info) {
        // Checks both the select columns and the on columns collected for this entity against its
        // metadata.
        MainEntityType type = tryGetMainEntityType(info.getName());
        for (ColAlias colAlias : info.getSelectCols()) {
            ColMapUtil.checkExist(type, colAlias.getCol());
        }
        for (String col : info.getOnCols()) {
            ColMapUtil.checkExist(type, col);
        }
    }

    /**
     * 验证重建sql语句
     */
    public void checkQuery(final QFilter fs) {
        // Column and name errors are raised before any query runs.
        checkColLegal();
        QFilter queryFs = new QFilter("1", "=", 2);
        // The caller's filter, if given, is added with AND to the base filter, and that combined
        // filter goes to each entity's testQuery in list order.
        if (fs != null) {
            queryFs.and(fs);
        }
        for (EntityInfo info : this.entityInfos) {
            info.testQuery(queryFs);
        }
    }
}
