/**
 * One constant, a literal copied into each class that reads it.
 */
interface MarginConstants {

  int MARGIN = 40;
}
