/*
 * Two product identifiers, PRO_IAP and PRO_SUB, as enum constants.
 */
package unnamed

enum class ProductIds {
    PRO_IAP,
    PRO_SUB
}
