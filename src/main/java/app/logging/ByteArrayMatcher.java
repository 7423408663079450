package app.logging;

/**
 * 字节数组匹配器，用于查找子数组在父数组中的位置
 */
    public class ByteArrayMatcher {
        /**
         * 查找子数组在父数组中首次出现的位置。
         *
         * @param parent 被查找的 byte 数组
         * @param dChild 要查找的 byte 数组
         * @return 匹配的起始位置，未找到返回 -1
         */
        public static int indexOfSubarray(byte[] parent, byte[] dChild) {
            // A null or empty array on either side gives -1.
            if (parent == null || dChild == null || parent.length == 0 || dChild.length == 0) {
                return -1;
            }

            // Returns the first index where dChild begins. The full compare runs only when the
            // first byte matches.
            final int parentLength = parent.length;
            parent:
            for (int i = 0; i < parentLength; i++) {
                // 快速检查第一个元素是否匹配
                if (parent[i] == dChild[0]) {
                    // 检查剩余的元素
                    if (dChild.length + i <= parentLength) {
                        for (int j = 1; j < dChild.length; j++) {
                            if (parent[i + j] != dChild[j]) {
                                //跳出外层循环
                                continue parent;
                            }
                        }
                        // 如果所有元素都匹配，返回起始位置
                        return i;
                    }
                }
            }
            return -1;
        }


    }
