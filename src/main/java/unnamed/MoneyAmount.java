/*
 * Money amount entity type carrying a shared BigDecimal constant of one million.
 */
package unnamed;

import java.math.BigDecimal;

public class MoneyAmount extends BaseEntity<MoneyAmount> {

    static final BigDecimal MILLION = BigDecimal.valueOf(1000000L);

}
