/*
 * Shared helpers for database workers: SQL fragment constants, conversion between boolean and
 * integer, a row-count existence check, and builders for WHERE and ORDER BY text. Each build
 * method writes ? placeholders and its matching fill method binds values in the same order. So
 * both must get the same list, and the start index must point at the first placeholder that
 * fragment added.
 */
package net.dalnovan.commons.dao.worker;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

import net.dalnovan.commons.dao.BaseOrderBy;
import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.FilterCriteria;
import net.dalnovan.commons.dao.OrderCriteria;
import net.dalnovan.commons.data.EdgeDatabaseWorker;

public abstract class BaseDatabaseWorker implements EdgeDatabaseWorker {

	public static final String STATEMENT_RECORD_EXITS = "SELECT count(*) as rowcount FROM ";
	public static final String WHERE = " WHERE ";
	public static final String INNER_JOIN = " INNER JOIN ";
	public static final String LEFT_JOIN = " LEFT JOIN ";
	public static final String SELECT_ALL_FROM = "SELECT * FROM ";
	public static final String DOT = ".";
	public static final String ON = " ON ";
	public static final String EQUALS_QUESTION = " = ?";
	public static final String AND = " AND ";
	public static final String QUESTION = " = ?";
	public static final String COMMA = ", ";

	private static final String LOWER = "LOWER(";

	/**
	 * Booleans are stored as integers: true becomes 1 and false becomes 0.
	 */
	@Override
	public int convert(boolean value) {
		return value ? 1 : 0;
	}

	/**
	 * Only exactly 1 reads back as true, so 2 or -1 both give false.
	 */
	@Override
	public boolean convert(int value) {
		return value == 1;
	}

	/**
	 * The query must return a column named rowcount, as STATEMENT_RECORD_EXITS produces. A count
	 * of 1 or more gives true; an empty result leaves the count at 0 and gives false. Any failure
	 * is wrapped in a DaoException.
	 */
	public boolean recordExists(PreparedStatement statement) throws Exception {
		ResultSet res = null;

		try {
			res = statement.executeQuery();

			int amount = 0;

			if (res.next()) {
				amount = res.getInt("rowcount");
			}

			res.close();

			if (amount <= 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception er) {
			if (res != null) {
				res.close();
			}
			throw new DaoException("Error checking if record exists ", er);
		}
	}

	/**
	 * Any exception thrown by close is ignored.
	 */
	public void closeSet(ResultSet res) {
		try {
			if (res != null) {
				res.close();
			}
		} catch (Exception er) {
		}
	}


	/**
	 * Each filter's operator joins it to the next filter, so the last filter's operator is never
	 * used. For example, columns name and agency with OR on the first give (LOWER(name) LIKE ? OR
	 * LOWER(agency) LIKE ?). A null or empty list gives an empty string.
	 */
	public String buildSearchCritera(List<FilterCriteria> searchCriteria) {
		StringBuilder filterStatement = new StringBuilder();
		if (searchCriteria != null && searchCriteria.size() > 0) {
			// Open Set
			filterStatement.append('(');

			for (int i = 0; i < searchCriteria.size(); i++) {
				FilterCriteria filter = searchCriteria.get(i);

				filterStatement.append(LOWER + filter.getColumn() + ") LIKE ?");

				if (i != searchCriteria.size() - 1)
					filterStatement.append(" " + filter.getOperator() + " ");
			}

			// CLose Set
			filterStatement.append(')');
		}
		return filterStatement.toString();
	}

	/**
	 * Filter i is bound to placeholder startPos + i. The search text is lower-cased to match LOWER
	 * on the column, and wildcards are added by matcher: for the search Fire, START gives fire%,
	 * END gives %fire, ANY gives %fire% and EXACT gives fire.
	 */
	public PreparedStatement fillSearchCriteria(List<FilterCriteria> searchCriteria
			, PreparedStatement statement
			, int startPos)
			throws DaoException {
		try {
			if (searchCriteria != null && searchCriteria.size() > 0) {
				for (int i = 0; i < searchCriteria.size(); i++) {
					FilterCriteria filter = searchCriteria.get(i);

					switch (filter.getFilterMatcher()) {
						case START:
							statement.setString(i + startPos, filter.getSearch().toLowerCase(Locale.ROOT) + '%');
							break;
						case END:
							statement.setString(i + startPos, '%' + filter.getSearch().toLowerCase(Locale.ROOT));
							break;
						case ANY:
							statement.setString(i + startPos, '%' + filter.getSearch().toLowerCase(Locale.ROOT) + '%');
							break;
						case EXACT:
							statement.setString(i + startPos, filter.getSearch().toLowerCase(Locale.ROOT));
							break;
					}
				}
			}
			return statement;

		} catch (SQLException er) {
			throw new DaoException("BaseDatabaseWorker - fillSearchCriteria problem!", er);
		}
	}


	/**
	 * Builds an ORDER BY clause that compares each column case-insensitively.
	 */
	public String buildOrderCriteria(BaseOrderBy orderBy) {
		StringBuilder orderStatement = new StringBuilder("");

		if (orderBy != null) {

			List<OrderCriteria> orderCriteria = orderBy.getCriteria();
			if (orderCriteria != null && orderCriteria.size() > 0) {
				orderStatement.append(" ORDER BY ");
				String order = "";

				for (int i = 0; i < orderCriteria.size(); i++) {
					OrderCriteria baseCriteria = orderCriteria.get(i);
					// Any order other than DESCENDING sorts ascending. For example, name ascending
					// then agency descending gives ORDER BY LOWER(name) ASC, LOWER(agency) DESC.
					switch (baseCriteria.getOrder()) {
						case ASCENDING:
							order = LOWER + baseCriteria.getColumn() + ") ASC";
							break;
						case DESCENDING:
							order = LOWER + baseCriteria.getColumn() + ") DESC";
							break;
						default:
							order = LOWER + baseCriteria.getColumn() + ") ASC";
							break;
					}

					orderStatement.append(order);

					if (i != orderCriteria.size() - 1 && !order.isEmpty())
						orderStatement.append(COMMA);
				}
			}

		}

		return orderStatement.toString();
	}


	/**
	 * Texts are matched against agency and icons against iconIndex, joined by OR within each group
	 * and AND between the groups. For example, two texts and one icon give (LOWER(agency) LIKE ?
	 * OR LOWER(agency) LIKE ?) AND (iconIndex = ?).
	 */
	public String buildClassicSearch(List<String> searchForText, List<String> searchIcons) {
		StringBuilder builder = new StringBuilder();


		if (searchForText != null && searchForText.size() > 0) {
			// Add the beginning '('
			builder.append('(');

			for (int i = 0; i < searchForText.size(); i++) {
				builder.append("LOWER(agency) LIKE ?");

				if (i + 1 != searchForText.size())
					builder.append(" OR ");

			}

			// Add the last )
			builder.append(')');
		}

		if (searchIcons != null && searchIcons.size() > 0) {

			if (builder.length() > 0)
				builder.append(" AND ");

			// Add the beginning '('
			builder.append('(');

			for (int i = 0; i < searchIcons.size(); i++) {

				builder.append("iconIndex = ?");

				if (i + 1 != searchIcons.size())
					builder.append(" OR ");

			}

			// Add the last )
			builder.append(')');
		}

		return builder.toString();
	}

	/**
	 * Texts are bound first and icons after, starting at iAddOnParmCount, in the same order
	 * buildClassicSearch wrote them. Texts are lower-cased and given a trailing % for a prefix
	 * match; icons are bound unchanged.
	 */
	public PreparedStatement buildClassicSearchPreparedStatement(int iAddOnParmCount, PreparedStatement statement, List<String> searchForText, List<String> searchIcons)
			throws SQLException {
		int count = iAddOnParmCount;

		if (searchForText != null) {
			for (String text : searchForText) {
				statement.setString(count, text.toLowerCase(Locale.ROOT) + '%');
				count++;

			}
		}

		if (searchIcons != null) {

			for (String icon : searchIcons) {
				statement.setString(count, icon);
				count++;
			}
		}


		return statement;
	}

}
