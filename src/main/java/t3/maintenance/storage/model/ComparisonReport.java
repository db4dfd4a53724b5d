package t3.maintenance.storage.model;

/** The report a comparison model is given to hold. */
public class ComparisonReport {
}
