/*
 * Query rewriter in a chain: it finds the table a statement refers to and adds TABLE_NAME and
 * TABLE_SCHEMA filters for it, then hands the query to the next rewriter.
 */
package CalroVia;

final class TableFilterWrapper extends QueryRewriter {
	public TableFilterWrapper(QueryRewriter rewriter) {
		super(rewriter);
	}

	@Override
	public QueryObject rewrite(QueryObject query) {
		TableReferenceCollector collector = new TableReferenceCollector();

		try {
			// The collector visits the statement tree to find the referenced table, schema and
			// database.
			query.getStatement().accept(collector);

			if (collector.hasTable()) {
				TableFilter rewriter = new TableFilter(collector.getTableName(), collector.getSchemaName(), collector.getDatabase());

				// The filter's return value is not used; the chain continues below with the same
				// query object.
				rewriter.rewrite(query);
			}
		} catch (Exception ex) {
			// Any failure while collecting or filtering is only logged, when a logger exists, and
			// the query still goes on down the chain.
			if (logger != null) {
				logger.log(2, logContext, StringUtils.getMessage(ex));
			}
		}

		if (next != null) {
			return next.rewrite(query);
		} else {
			return query;
		}
	}

	class TableFilter extends AbstractQueryRewriter {
		public TableFilter(
				ColumnType tableName,
				ColumnType schemaName,
				Database masterDb) {
			this.tableName = tableName;
			this.database = masterDb;
			this.schemaName = schemaName;
		}

		@Override
		protected JoinPair rewriteQuery(JoinPair joinPair) throws Exception {
			SelectStatement select = joinPair.getRight().getSelect();

			// A join pair without a select on its right side skips this extra condition but still
			// gets the join filter below.
			if (select != null) {
				select.addCondition(new LogicalExpression(
						new Comparison(
								new FieldRef("TABLE_NAME"),
								ComparisonOperator.EQUAL,
								new Literal(tableName)),
						LogicalOperator.And,
						new Comparison(
								new FieldRef("TABLE_SCHEMA"),
								ComparisonOperator.EQUAL,
								new Literal(schemaName))));
			}

			// The field references below are qualified with the master database resolved from the
			// collected database's name.
			Database dbMaster = Database.fromName(database.getName()).getMaster();

			// Restrict the joined metadata to the collected table and schema.
			LogicalExpression where = new LogicalExpression(
					new Comparison(
							new FieldRef(dbMaster, "TABLE_NAME"),
							ComparisonOperator.EQUAL,
							new Literal(tableName)),
					LogicalOperator.And,
					new Comparison(
							new FieldRef(dbMaster, "TABLE_SCHEMA"),
							ComparisonOperator.EQUAL,
							new Literal(schemaName)));

			// An existing join condition is kept as the left operand, and the table filter is
			// ANDed after it.
			if (joinPair.getCondition() != null) {
				where = new LogicalExpression(
						joinPair.getCondition(),
						LogicalOperator.And,
						where);
			}

			return new JoinPair(
					joinPair.getLeft(),
					joinPair.getRight(),
					where);
		}

		@Override
		protected QueryTarget rewriteTarget(QueryTarget target)
				throws Exception {
			return super.rewriteTarget(target);
		}

		private final Database database;
		private final ColumnType tableName;

		private final ColumnType schemaName;
	}
}
