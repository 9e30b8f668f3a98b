/*
 * Chosen with the exercise graph's buttons, and carried by updateExerciseGraph.
 */
package app.home

/**
 * The span that the exercise graph of My page covers.
 */
enum class Period {
    Week,
    Month,
    Year
}
