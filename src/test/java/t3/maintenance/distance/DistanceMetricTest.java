package t3.maintenance.distance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class DistanceMetricTest {

    @Test
    void cosineMeasuresTheAngleOnly() {
        assertEquals(0, DistanceMetric.COSINE.distance(List.of(1f, 1f), List.of(5f, 5f)), 1e-6);
        assertEquals(1, DistanceMetric.COSINE.distance(List.of(1f, 0f), List.of(0f, 3f)), 1e-6);
        assertEquals(2, DistanceMetric.COSINE.distance(List.of(1f, 0f), List.of(-2f, 0f)), 1e-6);
    }

    @Test
    void euclideanMeasuresTheStraightLine() {
        assertEquals(5, DistanceMetric.EUCLIDEAN.distance(List.of(0f, 0f), List.of(3f, 4f)), 1e-6);
    }

    @Test
    void dotProductIsNearestForTheLargestProduct() {
        assertEquals(-11, DistanceMetric.DOT_PRODUCT.distance(List.of(1f, 2f), List.of(3f, 4f)), 1e-6);
    }
}
