/*
 * Derives double constants once: ln 2, machine epsilon as ulp(1.0), its square and fourth roots,
 * and the reciprocals of those roots.
 */
package app.math

private object NumericConstants {
    val LN2 : Double = Math.log(2.0)
    val epsilon : Double = Math.ulp(1.0)
    val taylor_2_bound : Double = Math.sqrt(epsilon)
    val taylor_n_bound : Double = Math.sqrt(taylor_2_bound)
    val upper_taylor_2_bound : Double = 1 / taylor_2_bound
    val upper_taylor_n_bound : Double = 1 / taylor_n_bound
}
