/*
 * Hibernate dialect for running Oracle-targeted mappings on H2. It inherits everything from
 * Oracle10gDialect but re-registers sum and avg so that their argument is wrapped in ORA_NUMBER,
 * whose Java side is oraNumber. The nested trigger class replaces empty strings with NULL in
 * written rows.
 */
package com.alsabex.workflow.example;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.h2.api.Interval;
import org.h2.tools.TriggerAdapter;
import org.h2.value.Value;
import org.hibernate.dialect.Oracle10gDialect;
import org.hibernate.dialect.function.StandardAnsiSqlAggregationFunctions;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.type.Type;

/**
 * H2代替Oracle时的方言：Oracle的日期相减得天数，H2得时间间隔，
 * 所以sum、avg先用ORA_NUMBER（连接串里建的函数）把时间间隔换成天数
 */
public class ExampleH2Dialect extends Oracle10gDialect {

	public ExampleH2Dialect() {
		registerFunction("sum", new StandardAnsiSqlAggregationFunctions.SumFunction() {
			public String render(Type type, List args, SessionFactoryImplementor factory) {
				// Example: sum(x) is rendered as sum(ORA_NUMBER(x)). Only the first argument is
				// kept, so these wrappers assume single-argument aggregates.
				return super.render(type, number(args), factory);
			}
		});
		registerFunction("avg", new StandardAnsiSqlAggregationFunctions.AvgFunction() {
			public String render(Type type, List args, SessionFactoryImplementor factory) {
				return super.render(type, number(args), factory);
			}
		});
	}

	private static List number(List args) {
		return Collections.singletonList("ORA_NUMBER(" + args.get(0) + ")");
	}

	/**
	 * 时间间隔换成天数，其他值原样
	 */
	public static BigDecimal oraNumber(Value value) {
		// Numbers and other non-interval values pass through getBigDecimal unchanged.
		if (!(value.getObject() instanceof Interval)) {
			return value.getBigDecimal();
		}
		Interval interval = (Interval) value.getObject();
		// Example: an interval of 1 day 6 hours gives ((1*24+6)*60)*60 = 108000 seconds, which
		// becomes 1.25 days after the division below. The nanoseconds are added at scale 9.
		BigDecimal seconds = BigDecimal.valueOf(((interval.getDays() * 24 + interval.getHours()) * 60
				+ interval.getMinutes()) * 60 + interval.getSeconds()).add(BigDecimal.valueOf(
				interval.getNanosOfSecond(), 9));
		// Nine decimal places, rounded half up, keep the nanosecond precision of the seconds
		// value.
		BigDecimal days = seconds.divide(BigDecimal.valueOf(86400), 9, RoundingMode.HALF_UP);
		// The sign is applied once, at the end, from isNegative.
		return interval.isNegative() ? days.negate() : days;
	}

	/**
	 * Oracle把''存为NULL；H2在带参数的update中照存''，所以建表后由import.sql给表加上这个触发器
	 */
	public static class EmptyAsNull extends TriggerAdapter {

		public void fire(Connection conn, ResultSet oldRow, ResultSet newRow) throws SQLException {
			// JDBC columns are numbered from 1. Only values exactly equal to "" are set to NULL;
			// whitespace and every other value stay as they are.
			for (int i = 1; i <= newRow.getMetaData().getColumnCount(); i++) {
				if ("".equals(newRow.getObject(i))) {
					newRow.updateNull(i);
				}
			}
		}
	}
}
