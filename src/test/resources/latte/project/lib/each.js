module.exports = function each(list, fn) {
  for (const x of list) {
    fn(x);
  }
};
