package t3.maintenance.distance;

import java.util.List;

/** How far apart two vectors are; the nearest neighbour has the smallest distance. */
public enum DistanceMetric {
    /** One minus the cosine of the angle between the vectors. */
    COSINE {
        @Override
        public double distance(List<Float> a, List<Float> b) {
            double dot = 0, normA = 0, normB = 0;
            // b must be at least as long as a; a zero vector divides by zero and gives NaN.
            for (int i = 0; i < a.size(); i++) {
                // Each product is computed in float, then added to the double sum.
                dot += a.get(i) * b.get(i);
                normA += a.get(i) * a.get(i);
                normB += b.get(i) * b.get(i);
            }
            return 1 - dot / (Math.sqrt(normA) * Math.sqrt(normB));
        }
    },
    /** Straight-line distance. */
    EUCLIDEAN {
        @Override
        public double distance(List<Float> a, List<Float> b) {
            double sum = 0;
            for (int i = 0; i < a.size(); i++) {
                double d = a.get(i) - b.get(i);
                sum += d * d;
            }
            return Math.sqrt(sum);
        }
    },
    /** Negated dot product, so the largest product is the nearest. */
    DOT_PRODUCT {
        @Override
        public double distance(List<Float> a, List<Float> b) {
            double dot = 0;
            for (int i = 0; i < a.size(); i++) {
                dot += a.get(i) * b.get(i);
            }
            // E.g. dot products 5 and 2 give distances -5 and -2, so the vector with product 5 is
            // nearer.
            return -dot;
        }
    };

    public abstract double distance(List<Float> a, List<Float> b);
}
