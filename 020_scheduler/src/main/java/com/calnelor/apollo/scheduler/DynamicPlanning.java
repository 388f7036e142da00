/*
 * Turns queue backlogs into new weights. After checking that the starting weights add up to 100,
 * it scores every item from its remaining count less the trigger value. It then averages each
 * item's percentage of the total score with its starting weight. Results are written back into the
 * items, and so is the reduced remaining count.
 */
package com.calnelor.apollo.scheduler;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

/**
 * Desc 动态规划
 */
public class DynamicPlanning {
    public static final int SUM_OF_WEIGHT = 100;

    public void adjust(List<InputItem> inputItemList, int triggerfactors) {
        Optional.ofNullable(inputItemList).orElseThrow(() -> new RuntimeException("inputItemList不能为空"));
        Optional.ofNullable(inputItemList).ifPresent(list -> {
            int amounts = list.stream().mapToInt(InputItem::getWeight).sum();
            if (amounts != SUM_OF_WEIGHT) {
                throw new RuntimeException("初始权重累加应等于100");
            }
        });

        //1.找出优先级竞争力最高的队列权重
        InputItem[] priorityItem = new InputItem[]{inputItemList.get(0)};
        inputItemList.stream().forEach(inputItem -> {
            if (inputItem.getWeight() > priorityItem[0].getWeight())
                priorityItem[0] = inputItem;
        });
        //2.剩余量减去触发因子；权重最高的队列取 |剩余量| * 剩余量 * 权重，其余队列取 |剩余量 * 权重|
        inputItemList.stream().forEach(inputItem -> {
            inputItem.setRemainingNumber(inputItem.getRemainingNumber() - triggerfactors);
            // Matched by weight value, so every item tied for the top weight gets the
            // signed-square score, which keeps the sign of its remaining count.
            if (inputItem.getWeight() == priorityItem[0].getWeight()) {
                inputItem.setAdjustRemainingNumber(Math.abs(inputItem.getRemainingNumber()) * inputItem.getRemainingNumber() * inputItem.getWeight());
            } else {
                inputItem.setAdjustRemainingNumber(Math.abs(inputItem.getRemainingNumber() * inputItem.getWeight()));
            }
        });

        long sum = inputItemList.stream().mapToLong(InputItem::getAdjustRemainingNumber).sum();
        //3.用上式算出来的值除以当前计算出来所有队列的和 * 100 即 （当前队列均衡值 / 所有队列均衡值的和）*100
        inputItemList.stream().forEach(inputItem -> {
            // The int argument is a rounding mode, and 0 rounds up, away from zero. Example:
            // weights 60/40, remaining 300/150 and trigger 100 give scores 2,400,000 and 2,000.
            // The shares round to 100 and 1, so the adjusted weights become 80 and 20.
            int adjust = new BigDecimal(inputItem.getAdjustRemainingNumber() * SUM_OF_WEIGHT).divide(new BigDecimal(sum), 0).intValue();
            //与原权重加成取平均值
            inputItem.setAdjustWeight((adjust + inputItem.getWeight()) / 2);
        });
    }
}
